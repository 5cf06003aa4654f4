package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.dravelor.recorder.audio.videoeditor.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The choice between the internal storage and a removable card for recordings.
 */
public class StorageLocationHelper {

    /** The app's folder on a removable card, or null when the device has none mounted. */
    static File getRemovableDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return dir;
            }
        }
        return null;
    }

    public static boolean hasRemovableStorage(Context context) {
        return getRemovableDir(context) != null;
    }

    /** Lets the user pick internal or external storage, stores it and tells the screens. */
    public static void showLocationDialog(final Context context) {
        String[] items = {context.getString(R.string.internal), context.getString(R.string.external)};
        int checked = StorageUtils.getExternalSaveDir() == null ? 0 : 1;
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File removable = getRemovableDir(context);
                        String dir = which == 1 && removable != null
                                ? new File(removable, StorageUtils.FOLDER).getAbsolutePath() : null;
                        PreferenceUtils.getPreferences(context).edit()
                                .putString(StorageUtils.KEY_SAVE_LOCATION, dir).apply();
                        EventBus.getDefault().post(new SavePathChangedEvent());
                    }
                })
                .show();
    }
}
