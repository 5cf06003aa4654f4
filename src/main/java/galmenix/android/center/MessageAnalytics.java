/*
 * Hooks that a host app subclasses to receive message events as string names. Exit tracking has an
 * empty default body, so overriding it is optional.
 */
package galmenix.android.center;

@SuppressWarnings("unused")
public abstract class MessageAnalytics {

    public abstract void trackMessageReceived(String event);

    public abstract void trackMessageFirstOpened(String event);

    public abstract void trackNotificationOpened(String event);

    public abstract void trackDialogButtonClick(String event);

    public abstract void trackVideoClick(String event);

    public void trackExitDetailActivity(boolean fromNoti) {

    }

}
