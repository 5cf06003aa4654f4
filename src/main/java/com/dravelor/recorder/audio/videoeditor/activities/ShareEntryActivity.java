/*
 * Base for activities that receive a shared, viewed or edited file and hand it to an editor
 * screen. onCreate first makes sure storage write permission is held, asking at runtime or through
 * a settings dialog, and then resolveSharedUri pulls the URI out of the intent. A URI that maps to
 * a valid file path is used directly; otherwise CopyUriThread copies the content into the cache on
 * a background thread. Either way an OpenResultTask calls openInEditor, which starts the
 * subclass's target activity with the file URI and finishes this one.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Analytics;
import unnamed.PermissionHelper;
import unnamed.StorageUtils;
import unnamed.FileUtils;
import unnamed.UriUtils;

public abstract class ShareEntryActivity extends AppActivity {
    /**
     * Set by the settings dialog's click so the next onResume rechecks the permission instead of
     * doing nothing.
     */
    private boolean returnedFromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a static field because the static CopyUriThread reads it; the most recently
        // created share activity decides the suffix for every copy.
        fileSuffix = getFileExtension();

        final Context context = MyApplication.getAppContext();
        // With the permission missing, a runtime request with code 2 is made if no result was ever
        // recorded or the system still offers a rationale; otherwise, as after a permanent denial,
        // only the settings dialog can grant it.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 判断之前是否请求过
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("firstRequestP") || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermissions(this, false, null, 2);
            } else {
                requestStoragePermission();
            }
        } else {
            handleIncomingShare();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (returnedFromSettings) {
            returnedFromSettings = false;
            if (PermissionHelper.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handleIncomingShare();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) return;
        // Recording that a request happened makes onCreate choose the settings dialog next time
        // when no rationale is offered.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("firstRequestP", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code or a partial denial ends the screen without opening an editor.
        if (requestCode == 2 && PermissionHelper.isAllGranted(grantResults)) {
            handleIncomingShare();
        } else {
            finish();
        }
    }

    private static String fileSuffix;

    /**
     * Copies a URI that has no usable file path into the cache, then posts the callback to the
     * main thread with the copy's file URI, or with no URI when the copy fails.
     */
    private static class CopyUriThread extends Thread {

        private final Uri sourceUri;
        private final OpenResultTask callback;
        private final AtomicBoolean cancelled = new AtomicBoolean();

        private CopyUriThread(Uri sourceUri, OpenResultTask callback) {
            this.sourceUri = sourceUri;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (cancelled.get()) {
                return;
            }

            // The name depends only on the URI, so for a ShareEntryVideoEdit share the copy is the
            // cache dir plus hashName(uri) + ".mp4", and sharing the same URI again reuses it.
            File destFile = new File(StorageUtils.getCacheDir(MyApplication.getAppContext()), StorageUtils.hashName(sourceUri.toString()) + fileSuffix);

            // An already existing copy of the same uri is reused
            if (!destFile.exists()) {

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    inputStream = MyApplication.getAppContext().getContentResolver().openInputStream(sourceUri);
                    if (inputStream != null) {
                        outputStream = new FileOutputStream(destFile);
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = inputStream.read(buf)) != -1) {
                            if (cancelled.get()) return;
                            outputStream.write(buf, 0, len);
                        }
                    } else {
                        // A provider that returns no stream leaves resultUri null, so the activity
                        // just finishes.
                        destFile = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    StorageUtils.closeQuietly(outputStream);
                    // destFile is still non-null here because it was set before the try; the
                    // partial file is removed so the exists() check does not reuse it later.
                    destFile.delete();
                    destFile = null;
                } catch (Exception e) {
                    Analytics.reportException(e);
                    StorageUtils.closeQuietly(outputStream);
                    destFile.delete();
                    destFile = null;
                } finally {
                    StorageUtils.closeQuietly(inputStream);
                    StorageUtils.closeQuietly(outputStream);
                }
            }

            if (!cancelled.get()) {
                if (destFile != null) {
                    callback.resultUri = Uri.fromFile(destFile);
                }
                MyApplication.getInstance().runOnMainThread(callback);
            }
        }
    }

    private static class OpenResultTask implements Runnable {
        private Uri resultUri = null;
        /**
         * A weak reference lets a finished activity be collected while a long copy is still
         * running.
         */
        private final WeakReference<ShareEntryActivity> activityRef;

        private OpenResultTask(ShareEntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            final ShareEntryActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            activity.openInEditor(resultUri);
        }
    }

    private void handleIncomingShare() {
        resolveSharedUri(this, getIntent(), new OpenResultTask(this));
    }

    private void openInEditor(final Uri uri) {
        if (uri != null) {
            // An editor instance that is already open is finished first, and the new one is
            // started 500 ms later from a main-thread Handler, still using this activity as the
            // context.
            if (ActivityStack.getInstance().contains(getTargetActivity())) {
                ActivityStack.getInstance().finishActivity(getTargetActivity());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(ShareEntryActivity.this, getTargetActivity()).setData(uri));
                    }
                }, 500);
            } else {
                startActivity(new Intent(this, getTargetActivity()).setData(uri));
            }
        }
        // Runs straight away in every case, before any delayed start, so the entry screen closes
        // whether or not an editor opens.
        finish();
    }

    private void requestStoragePermission() {
        PermissionHelper.showSettingsDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnedFromSettings = true;
                    }
                }, false, 2,
                null);
    }

    /**
     * Only ACTION_SEND with EXTRA_STREAM, or ACTION_VIEW and ACTION_EDIT with data, yield a URI;
     * any other intent leaves it null and the callback runs at once, only finishing the activity.
     */
    private static void resolveSharedUri(final Context context, final Intent intent, final OpenResultTask callback) {
        Uri uri = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (Intent.ACTION_SEND.equals(action)) {
                    final Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                        uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    }
                } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
                    uri = intent.getData();
                }
            }
        }

        if (uri != null) {
            String videoPath = UriUtils.resolvePath(context, uri);
            // A path that is not a valid file hands the work to the copy thread, which calls the
            // callback later.
            if (!FileUtils.isFileValid(videoPath, false)) {
                new CopyUriThread(uri, callback).start();
                return;
            } else {
                callback.resultUri = Uri.fromFile(new File(videoPath));
            }
        }

        // Reached synchronously for a direct file path or a missing URI, so openInEditor can run
        // inside onCreate or onResume.
        callback.run();
    }

    /**
     * Activity class the file is opened in, and the class looked up in ActivityStack.
     */
    protected abstract Class getTargetActivity();

    /**
     * Suffix, including the dot, given to cached copies.
     */
    protected abstract String getFileExtension();
}
