package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Where a task that needs the user's grant starts the system screen and gets its result.
 */
public interface PermissionRequestor {
    void startActivityForResult(Intent intent, int requestCode);

    class ActivitySource implements PermissionRequestor {
        private final Activity activity;

        public ActivitySource(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
