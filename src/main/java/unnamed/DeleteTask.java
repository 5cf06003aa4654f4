package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.io.File;
import java.util.List;

/**
 * Deletes files off the main thread. A file on a removable card that can't be deleted directly
 * needs the user to grant the card's folder (onPermissionRequired, then requestPermission and
 * handleResult); a file that can't be deleted otherwise is a write error.
 */
public class DeleteTask extends AsyncTask<Boolean, Void, Integer> {
    public interface Listener {
        void onProgress();

        void onSuccess();

        void onWriteError();

        void onPermissionRequired();
    }

    private static final int SUCCESS = 0;
    private static final int WRITE_ERROR = 1;
    private static final int PERMISSION_REQUIRED = 2;
    private static final String KEY_TREE_URI = "SdCardTreeUri";

    private final List<String> files;
    private final Listener listener;

    public DeleteTask(List<String> files, Listener listener) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onProgress();
    }

    /** params[0]: whether a file outside the shared storage may ask for the card's grant. */
    @Override
    protected Integer doInBackground(Boolean... params) {
        boolean mayAsk = params.length > 0 && Boolean.TRUE.equals(params[0]);
        for (String path : files) {
            File file = new File(path);
            if (!file.exists() || file.delete()) {
                continue;
            }
            if (deleteWithGrant(file)) {
                continue;
            }
            boolean onCard = !path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            return onCard && mayAsk ? PERMISSION_REQUIRED : WRITE_ERROR;
        }
        return SUCCESS;
    }

    private boolean deleteWithGrant(File file) {
        String tree = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getString(KEY_TREE_URI, null);
        if (tree == null) {
            return false;
        }
        DocumentFile document = DocumentFile.fromTreeUri(MyApplication.getAppContext(), Uri.parse(tree));
        File removable = StorageLocationHelper.getRemovableDir(MyApplication.getAppContext());
        if (document == null || removable == null) {
            return false;
        }
        // The card's root is the folder above Android/data/<package>/files.
        String root = removable.getParentFile().getParentFile().getParentFile().getParent();
        if (!file.getAbsolutePath().startsWith(root)) {
            return false;
        }
        for (String part : file.getAbsolutePath().substring(root.length()).split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            document = document.findFile(part);
            if (document == null) {
                return false;
            }
        }
        return document.delete();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == SUCCESS) {
            listener.onSuccess();
        } else if (result == PERMISSION_REQUIRED) {
            listener.onPermissionRequired();
        } else {
            listener.onWriteError();
        }
    }

    /** Asks the user to grant the removable card's folder. */
    public void requestPermission(PermissionRequestor source, int requestCode) {
        source.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }

    /** Keeps the granted folder and deletes again; a refusal is a write error. */
    public void handleResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.onWriteError();
            return;
        }
        Uri tree = data.getData();
        MyApplication.getAppContext().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit()
                .putString(KEY_TREE_URI, tree.toString()).apply();
        new DeleteTask(files, listener).execute(false);
    }
}
