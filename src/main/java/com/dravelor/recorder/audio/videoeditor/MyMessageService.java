/*
 * Reacts to a new Firebase Cloud Messaging registration token by storing it with the project's
 * sender id and recording an app-installation tracking event that carries the token, instance id,
 * sender id and creation time.
 */
package com.dravelor.recorder.audio.videoeditor;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravelor.recorder.firelytics.Firelytic;
import com.dravelor.recorder.firelytics.event.FirelyticEvent;

import java.util.Date;

public class MyMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public void onNewToken(String token) {
        String fcmId = FirebaseApp.getInstance().getOptions().getGcmSenderId();
        Firelytic.get().saveFcm(fcmId, token);

        // The event's creation time is the wall-clock time in epoch milliseconds at the moment the
        // token arrives.
        FirelyticEvent.with(this).action(FirelyticEvent.ACTION_TRACK_APP_INSTALLATION)
                .addParam(Firelytic.FcmConstants.KEY_FCM_TOKEN, token)
                .addParam(Firelytic.FcmConstants.KEY_FCM_INSTANCE_ID, FirebaseInstanceId.getInstance().getId())
                .addParam(Firelytic.FcmConstants.KEY_FCM_ID, fcmId)
                .addParam(Firelytic.FcmConstants.FCM_CREATED, new Date().getTime())
                .record();
    }
}
