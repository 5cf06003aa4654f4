package galmenix.android.ltl;

/**
 * The dialog that tells of a newer release; its view runs the check when LatestRelease.view gets it.
 */
public final class UpdateDialog {
    private UpdateDialog() {
    }

    public interface View extends BaseView {
        void executePresenter();
    }
}
