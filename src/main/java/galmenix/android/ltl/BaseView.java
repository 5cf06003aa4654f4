package galmenix.android.ltl;

/**
 * A view that shows a found update (UpdateDialog.View, UpdateNotification.View).
 */
public interface BaseView {
}
