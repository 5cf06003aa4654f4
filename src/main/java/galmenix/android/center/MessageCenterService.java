package galmenix.android.center;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushed messages (their "data" field, a JSON array) and hands them to the message
 * center; a new messaging token goes to the center's token listener.
 */
public class MessageCenterService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("data")) {
            MessageCenter.get(this).handleMessage(this, remoteMessage.getData().get("data"));
        }
    }

    @Override
    public void onNewToken(String token) {
        MessageCenter.OnNewTokenListener listener = MessageCenter.get(this).getOnNewTokenListener();
        if (listener != null) {
            listener.onNewToken(token);
        }
    }
}
