package galmenix.android.ltl;

/**
 * The notification that tells of a newer release; its view runs the check when LatestRelease.view gets it.
 */
public final class UpdateNotification {
    private UpdateNotification() {
    }

    public interface View extends BaseView {
        void executePresenter();
    }
}
