/*
 * Shows a swipeable full-screen pager of image files, with share, edit and delete actions. The
 * static starters put the start index, the path list, the source page, a check-state flag and an
 * optional ad flag into the Intent. initViews reads these back, builds the ImagePagerAdapter and
 * starts a background thread that may add images to RecordRepository. Deletion runs through
 * confirmDelete, deleteCurrentImage and a DeleteTask whose listener drives the progress dialog,
 * the error dialog and a permission request, which is answered through onActivityResult with code
 * 1363. Each record or delete change is announced with a ReloadDataEvent on EventBus.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.gallery.ImagePagerAdapter;
import com.dravelor.recorder.audio.videoeditor.gallery.ShowImagesViewPager;
import com.dravelor.recorder.audio.videoeditor.picker.MediaFileInfo;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.DeleteTask;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.LocaleUtils;
import unnamed.OverlayPermissionHelper;
import unnamed.PermissionRequestor;
import unnamed.PermissionUtils;
import unnamed.PreferenceUtils;
import unnamed.RecordItem;
import unnamed.RecordRepository;
import unnamed.ReloadDataEvent;
import unnamed.StorageUtils;
import unnamed.ToastHelper;
import unnamed.UiController;

public class GalleryActivity extends BaseActivity implements View.OnClickListener, OnPhotoTapListener {
    private ShowImagesViewPager imagePager;
    private ImagePagerAdapter pagerAdapter;
    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private UiController uiController;
    /**
     * Non-null only while a delete is in progress; onActivityResult passes permission results to
     * it.
     */
    private DeleteTask deleteTask;
    private ProgressDialog progressDialog;
    private int startIndex;
    /**
     * File names read from RecordRepository on a background thread. When a page showing one of
     * these files is selected, its name is removed and the image is recorded, so each name is
     * recorded at most once. Stays null for a one-image gallery.
     */
    private List<String> pendingPaths;
    /**
     * When true, the start image is recorded as soon as loadFileState's thread runs.
     */
    private boolean needCheckImgState;
    private int fromPage = 1;

    /**
     * Clears GalleryActivity instances from ActivityStack even when path is null, then opens a
     * one-image gallery at index 0. A null path starts nothing.
     */
    public static void startWithFile(Context context, String path, boolean showAd, int fromPage, boolean checkState) {
        ActivityStack.getInstance().removeAll(GalleryActivity.class);
        if (path != null) {
            startWithList(context, 0, new ArrayList<String>(Collections.singletonList(path)), showAd, fromPage, checkState);
        }
    }

    /**
     * The extra keys here must match the ones read in initViews and onResume. Any exception from
     * startActivity is caught and printed, so a failed launch is silent.
     */
    public static void startWithList(Context context, int startIndex, ArrayList<String> pathList, boolean showAd, int fromPage, boolean checkState) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("xcjm32v8", startIndex);
        intent.putExtra("svklzvb3", pathList);
        intent.putExtra("FromPage", fromPage);
        intent.putExtra("NeedCheckImgState", checkState);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The ad flag is only put when true; onResume reads it with a default of false.
        if (showAd) {
            intent.putExtra("cbrim1", true);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startFromInfos(Context context, List<MediaFileInfo> fileInfos, MediaFileInfo targetInfo) {
        ActivityStack.getInstance().removeAll(GalleryActivity.class);
        if (fileInfos == null || fileInfos.isEmpty()) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>(fileInfos.size());
        int startIndex = 0;
        // index counts only the kept image entries, so startIndex is the target's position in
        // paths. For types [1, 2, 2] with the target third, two paths are kept and startIndex is
        // 1. If the target is skipped or absent, startIndex stays 0.
        int index = 0;
        for (MediaFileInfo fileInfo : fileInfos) {
            // only image entries are shown in the pager
            if (fileInfo.getType() != 2) {
                continue;
            }
            paths.add(fileInfo.getPath());
            // Matched by reference, not by equals.
            if (fileInfo == targetInfo) {
                startIndex = index;
            }
            index++;
        }

        // Check-state is on only when the target is not visible. The ad flag is off and fromPage
        // is 1.
        startWithList(context, startIndex, paths, false, 1, !targetInfo.isVisible());
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        // A missing path list closes the activity before any view is touched.
        final List<String> paths = getIntent().getStringArrayListExtra("svklzvb3");
        fromPage = getIntent().getIntExtra("FromPage", 1);
        if (paths == null) {
            finish();
            return;
        }
        startIndex = getIntent().getIntExtra("xcjm32v8", 0);
        needCheckImgState = getIntent().getBooleanExtra("NeedCheckImgState", false);
        uiController = new UiController(this);
        uiController.init();
        uiController.show();
        topBar = findViewById(R.id.layout_top);
        bottomBar = findViewById(R.id.bottom_bar);
        View deleteButton = bottomBar.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        bottomBar.findViewById(R.id.share).setOnClickListener(this);
        bottomBar.findViewById(R.id.edit).setOnClickListener(this);
        topBar.findViewById(R.id.back_iv).setOnClickListener(this);
        titleView = (TextView) topBar.findViewById(R.id.app_video_title);
        imagePager = (ShowImagesViewPager) findViewById(R.id.vp_images);
        pagerAdapter = new ImagePagerAdapter(paths, this);
        imagePager.setAdapter(pagerAdapter);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(FileUtils.getFileTitle(paths.get(position)));
                // Records the selected image only if its file name is still pending, then drops
                // the name so later visits to that page do nothing.
                if (pendingPaths != null) {
                    String fileName = FileUtils.getFileName(paths.get(position));
                    if (!pendingPaths.contains(fileName)) {
                        return;
                    }
                    pendingPaths.remove(fileName);
                    addToRecords(paths.get(position));
                }
            }
        });
        // For startIndex > 0, setCurrentItem changes the page and the listener added above sets
        // the title. Index 0 causes no page change, so the title is set here instead.
        if (startIndex > 0) {
            imagePager.setCurrentItem(startIndex);
        } else {
            titleView.setText(FileUtils.getFileTitle(paths.get(0)));
        }
        // The flag is true only for a one-image list, and then pendingPaths is not loaded.
        loadFileState(paths.get(startIndex), paths.size() > 1 ? false : true);
    }

    /**
     * Off the main thread: when b is false it fills pendingPaths from RecordRepository, then it
     * records path only if needCheckImgState is set. A path that StorageUtils rejects starts no
     * thread.
     */
    private void loadFileState(final String path, final boolean b) {
        if (!StorageUtils.isValidPath(path)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (!b) {
                    pendingPaths = RecordRepository.getInstance().loadRecords(false);
                }
                if (!needCheckImgState) {
                    return;
                }
                addToRecords(path);
            }
        }.start();
    }

    /**
     * Stores a RecordItem keyed by the file name of the path's URI, with the current time in
     * milliseconds as a string, then posts ReloadDataEvent so subscribers reload. It is called
     * both from the loader thread and from the page listener.
     */
    private void addToRecords(String path) {
        RecordItem record = new RecordItem(FileUtils.getFileName(LocaleUtils.toUri(path)), ("" + System.currentTimeMillis()), 1);
        RecordRepository.getInstance().addRecord(record);
        EventBus.getDefault().post(new ReloadDataEvent());
    }

    @Override
    void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logPage("BigImagePreviewPage");
        FloatingService.startWithAction(MyApplication.getInstance(), "ACTION_ONLY_KEEP_NOTIFICATION_SHOW");
        FloatingFaceCamService.startWithAction(this, "ACTION_CLOSE_FACECAM_TEMP");
        ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.transparent_cc_000000_color));
        if (getIntent().getBooleanExtra("cbrim1", false)) {
            FullScreenAdManager.getInstance().tryShow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ImageLoader.with(this).pauseRequests();
        if (isFaceCamEnabled()) {
            FloatingFaceCamService.startWithAction(this, "");
        }
    }

    /**
     * True only when the OpenCamera preference is set, overlays can be drawn and CAMERA is
     * granted; the checks stop at the first failure.
     */
    private boolean isFaceCamEnabled() {
        if (!PreferenceUtils.getPrefs(MyApplication.getAppContext()).getBoolean("OpenCamera", false)) {
            return false;
        }

        if (!OverlayPermissionHelper.getInstance().canDrawOverlays(this)) {
            return false;
        }

        return PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1363 is the request code passed to DeleteTask.requestPermission. The result reaches the
        // task only while a delete is still in progress.
        if (requestCode == 1363) {
            if (deleteTask != null) {
                deleteTask.handleResult(resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        toggleControls();
    }

    /**
     * Top-bar visibility is the single state: both bars and the UiController always follow it
     * together.
     */
    private void toggleControls() {
        boolean showing = topBar.getVisibility() == View.VISIBLE;
        if (showing) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            uiController.hide();
        } else {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            uiController.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_iv:
                goBack();
                break;

            case R.id.delete:
                Analytics.logEvent("BigImagePreviewPage", "Delete");
                confirmDelete();
                break;

            case R.id.share:
                Analytics.logEvent("BigImagePreviewPage", "Share");
                shareCurrentImage();
                break;

            case R.id.edit:
                editCurrentImage();
                break;

            default:
                break;
        }
    }

    private void editCurrentImage() {
        if (isFinishing()) {
            return;
        }
        final String path = getCurrentPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        PhotoEditActivity.startFromPath(this, path);
    }

    /**
     * Removes path from the adapter and finishes when no images are left. Otherwise it re-sets the
     * adapter so the pager rebuilds its pages, keeps the same index, and steps back one if that
     * index fell off the end. Example: with three images and the last (index 2) deleted, the count
     * is 2, so index 1 is shown and its title set.
     */
    private void removeImage(String path) {
        if (pagerAdapter != null) {
            pagerAdapter.removePath(path);
            pagerAdapter.notifyDataSetChanged();
            if (pagerAdapter.getCount() == 0) {
                finish();
            } else if (imagePager != null) {
                int currentItem = imagePager.getCurrentItem();
                imagePager.setAdapter(pagerAdapter);
                if (currentItem >= pagerAdapter.getCount()) {
                    currentItem--;
                }
                imagePager.setCurrentItem(currentItem);
                titleView.setText(FileUtils.getFileTitle(pagerAdapter.getPath(currentItem)));
            }
        }
    }

    /**
     * Null when the adapter or pager isn't set up; callers treat null or empty as nothing to do.
     */
    private String getCurrentPath() {
        return pagerAdapter != null && imagePager != null ? pagerAdapter.getPath(imagePager.getCurrentItem()) : null;
    }

    @Override
    public void goBack() {
        // After the base back handling, always returns to MainActivity.
        super.goBack();
        MainActivity.backToMain(this);
    }

    public void shareCurrentImage() {
        if (isFinishing()) {
            return;
        }
        final String path = getCurrentPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        LocaleUtils.shareFile(this, path, "image/*");
    }

    public void confirmDelete() {
        if (isFinishing()) {
            return;
        }

        final String path = getCurrentPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The file is deleted only from the positive button; cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_file_dialog_title)
                .setMessage(R.string.delete_file_dialog_desc)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteCurrentImage();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Reuses one non-cancelable indeterminate dialog and only changes its message; showDots adds
     * three dots. Does nothing once the activity is finishing.
     */
    public void showProgress(int strId, boolean showDots) {
        if (isFinishing()) {
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }

        String message = getString(strId);
        if (showDots) {
            message += "...";
        }
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void deleteCurrentImage() {
        if (isFinishing()) {
            return;
        }

        final String path = getCurrentPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The path is captured when delete starts, so after success the same file is removed from
        // the pager even if the user swiped while it was being deleted.
        List<String> files = Collections.singletonList(path);
        final Runnable onDeleted = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                ToastHelper.showToast(R.string.delete_success);
                removeImage(path);
                EventBus.getDefault().post(new ReloadDataEvent());
            }
        };
        // onProgress shows the dialog. onSuccess and onWriteError clear deleteTask before they
        // react. onPermissionRequired keeps the task so that onActivityResult can resume it with
        // code 1363.
        deleteTask = new DeleteTask(files, new DeleteTask.Listener() {
            @Override
            public void onProgress() {
                if (isFinishing()) {
                    return;
                }
                showProgress(R.string.delete, true);
            }

            @Override
            public void onSuccess() {
                deleteTask = null;
                onDeleted.run();
            }

            @Override
            public void onWriteError() {
                deleteTask = null;
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                new AlertDialog.Builder(GalleryActivity.this)
                        .setTitle(R.string.delete_failed)
                        .setMessage(R.string.delete_failed_cant_write)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onPermissionRequired() {
                if (isFinishing()) {
                    return;
                }
                hideProgress();
                if (deleteTask != null) {
                    deleteTask.requestPermission(
                            new PermissionRequestor.ActivitySource(GalleryActivity.this),
                            1363);
                }
            }
        });
        deleteTask.execute(true);
    }
}
