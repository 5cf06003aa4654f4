package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.sound;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * The news notification's sounds: one for new subscriptions, one for donations; each is one of
 * the device's notification sounds.
 */
public class NotificationType {
    public static final int SOUND_SUBSCRIPTION = 1;
    public static final int SOUND_DONATION = 2;

    /** Plays the device's notification sound at the given index (the default sound for 0). */
    public static void playSound(Context context, int index) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(RingtoneManager.TYPE_NOTIFICATION);
        manager.getCursor();
        Ringtone ringtone = index == 0 ? RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                : manager.getRingtone(index - 1);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
