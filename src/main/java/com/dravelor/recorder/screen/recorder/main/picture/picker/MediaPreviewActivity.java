/*
 * Shows a swipeable full-screen preview of images, in one of two modes chosen by the integer mode
 * extra. Mode 0 offers share, delete, edit and info actions; mode 1 lets the user pick images up
 * to a limit and returns them. onCreate gathers paths from a one-shot cache entry or, off the main
 * thread, from an image URI in the launching intent, then builds the toolbar, option bar and a
 * PreviewFragment on the main thread. The fragment's page-selected callback drives currentPath,
 * button visibility and the selection badge, while taps on the image slide the bars in and out.
 * onStart and onStop tell the recorder control and the floating window whether the preview is
 * showing.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareHelper;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.picture.PictureDeleter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PathListCache;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.PreviewFragment;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;
import com.dravelor.recorder.screen.recorder.main.control.RecorderControl;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.EmailValidator;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageInfo;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaPreviewActivity extends BaseActivity {

    private TextView titleView;

    private PreviewFragment previewFragment;
    private View previewToolbar;

    private Toolbar toolbar;
    private LinearLayout optionLayout;

    /**
     * Path of the page last reported by the fragment's page-selected callback; the select toggle
     * adds or removes this value, so it stays null until the first callback arrives.
     */
    private String currentPath;
    private TextView selectView;
    // 0: local detail with share/delete/edit options, 1: picture import with selection
    private int mode;

    /**
     * Paths chosen in mode 1, in the order they were picked; a path's position plus one is the
     * number shown on the select badge. It is seeded from the paths extra and returned as pathList
     * from finish().
     */
    private ArrayList<String> selectedPaths;
    /**
     * Upper bound on selectedPaths in mode 1, from the maxCount extra; with the default 0 every
     * select attempt is refused.
     */
    private int maxCount;
    private String from;
    /**
     * Pixel height of the main toolbar, read in onCreate and used as the slide distance for both
     * the top toolbar and the bottom option bar; being static, it is shared by all instances.
     */
    private static float toolbarHeight = 0;

    /**
     * Shares the page on screen and takes the GIF branch when ".gif" occurs past the first
     * character, so a path ending in a.gif gives an index above 0. The chosen target becomes a
     * report suffix: preview_ plus the type, plus _ and the package name when one is given.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String currentPath = getCurrentPath();
            boolean isGif = false;
            if (!TextUtils.isEmpty(currentPath)) {
                int index = currentPath.indexOf(".gif");
                isGif = index > 0;
            }

            if (isGif) {
                ShareUtils.shareGif(MediaPreviewActivity.this, currentPath,
                        new ShareHelper.ShareCallback() {

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onTargetSelected(String type, String appPackageName, String pkgClassName) {
                                String suffix = "preview_" + type + (TextUtils.isEmpty(appPackageName) ? "" : "_" + appPackageName);
                                reportShareGif(suffix);
                            }
                        });
                // Only the GIF branch reports the click itself; the image branch reports only once
                // a share target is chosen.
                EventReporter.report("record_details", "share_gif_click", "preview");
            } else {
                ShareUtils.shareImage(MediaPreviewActivity.this, currentPath,
                        new ShareHelper.ShareCallback() {

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onTargetSelected(String type, String appPackageName, String pkgClassName) {
                                String suffix = "preview_" + type + (TextUtils.isEmpty(appPackageName) ? "" : "_" + appPackageName);
                                reportShareImage(suffix);
                            }
                        });
            }
        }
    };
    /**
     * Asks ShareUtils to delete the current image. On success it either closes the activity when
     * this was the last path, or removes the page at the current index and refreshes the pager
     * adapter.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String currentPath = getCurrentPath();
            boolean isGif = false;
            if (!TextUtils.isEmpty(currentPath)) {
                int index = currentPath.indexOf(".gif");
                isGif = index > 0;
            }

            // Copied into a final local so the anonymous delete callback can read it.
            final boolean finalIsGif = isGif;
            ShareUtils.deleteImage(MediaPreviewActivity.this, getCurrentPath(),
                    new PictureDeleter.DeleteCallback() {
                        @Override
                        public void onDeleted() {

                            // The delete callback may arrive after the activity has begun
                            // finishing, so it returns before touching the fragment or its pager.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // With one or zero paths left nothing would remain to show after
                            // removal, so the screen closes instead of leaving an empty pager.
                            if (previewFragment.getPaths().size() <= 1) {
                                finish();
                            } else {
                                // Removes the entry from the list the fragment returns, then
                                // notifies the adapter so the pager drops the deleted page.
                                previewFragment.getPaths().remove(previewFragment.getCurrentIndex());
                                previewFragment.getPager().getAdapter().notifyDataSetChanged();
                            }
                            reportDeleteSuccess(finalIsGif);
                        }

                        @Override
                        public void onDeleteFailed() {
                            reportDeleteFail(finalIsGif);
                        }
                    });
            reportDeleteClick(isGif);
        }
    };

    /**
     * Opens the editor for the current image and closes the preview right away.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.editImage(MediaPreviewActivity.this, getCurrentPath(), 0);
            reportEditClick();
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Set while the preview is in front; onStop clears it.
        RecorderState.imagePreviewVisible = true;
        enableRecordingControls();
    }

    /**
     * Sends the fixed command codes 2, 4 and 32 to RecorderControl, and 8 only while
     * RecorderState.isRunning is false. It then tells the floating window manager, built from the
     * application context, that the preview is showing.
     */
    private void enableRecordingControls() {
        Context context = DuRecorderApplication.getAppContext();
        RecorderControl.send(2, null);
        if (!RecorderState.isRunning) {
            RecorderControl.send(8, null);
        }
        RecorderControl.send(4, null);
        RecorderControl.send(32, null);
        FloatingWindowManager.getInstance(context).onPreviewShown();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RecorderState.imagePreviewVisible = false;
        // onStop always clears the visibility flag, but the floating window is told to hide only
        // while DuRecorderApplication.isStopped() returns false.
        if (!DuRecorderApplication.isStopped()) {
            hideFloatingWindowMenu();
        }
    }


    /**
     * Sends command 62 with a bundle asking for the menu closed, tagged with image_preview as
     * origin and drag as brush type. It then calls onPreviewHidden, pairing with the
     * onPreviewShown call made from onStart.
     */
    private void hideFloatingWindowMenu() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("open_menu", false);
        bundle.putString("from", "image_preview");
        bundle.putString("brush_type", "drag");
        RecorderControl.send(62, bundle);
        FloatingWindowManager.getInstance(MediaPreviewActivity.this).onPreviewHidden();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before super.onCreate and setContentView, so the window
        // starts without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A caller may pass a PathListCache key instead of the list itself. The entry is removed
        // right after it is copied, so each key works once and a second read with it finds
        // nothing.
        String intentPathsKey = getIntent().getStringExtra("preview_path_list_key");
        final ArrayList<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(intentPathsKey)) {
            ArrayList<String> list = PathListCache.get(intentPathsKey);
            if (list != null) {
                paths.addAll(list);
                PathListCache.remove(intentPathsKey);
            }
        }

        Resources resources = getResources();
        toolbarHeight = resources.getDimensionPixelOffset(R.dimen.durec_main_tool_bar_height);

        setContentView(R.layout.durec_picture_preview);

        // Index of the page to open first, 0 when the extra is missing.
        final int currentIndex = getIntent().getIntExtra("current_item", 0);

        // Resolving a content URI to a file path runs off the main thread; the result is then
        // handed back to the main thread to build the UI.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<String> intentPaths = loadPathsFromIntent();
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed while the path lookup ran, so UI setup
                        // is skipped in that case.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // A single image from the intent's data URI wins over the cached list.
                        // With neither, for example an empty cache entry and no image URI, the
                        // activity closes at once.
                        List<String> realPaths = intentPaths == null ? paths : intentPaths;
                        if (realPaths == null || realPaths.isEmpty()) {
                            finish();
                            return;
                        }

                        // Selection state is read here, before the toolbar and fragment are built,
                        // so updateSelectState already has the initial list when the first page is
                        // selected.
                        if (mode == 1) {
                            selectedPaths = getIntent().getStringArrayListExtra("paths");
                            maxCount = getIntent().getIntExtra("maxCount", 0);
                        }
                        setupPreviewPager(realPaths, currentIndex);
                    }
                });
            }
        });

        // mode must already hold its value when the main-thread callback runs. That callback,
        // initToolbar, initOptionLayout and setOptionVisibility all branch on it.
        from = getIntent().getStringExtra("from");
        mode = getIntent().getIntExtra("mode", 0);
    }

    /**
     * Builds the toolbar and option bar, then adds the PreviewFragment; the null check keeps a
     * second call from adding another fragment.
     */
    private void setupPreviewPager(final List<String> paths, int currentIndex) {
        initToolbar();
        initOptionLayout();

        if (previewFragment == null) {
            previewFragment = PreviewFragment.newInstance(paths, currentIndex);
            previewFragment.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleToolbar();
                }
            });
            previewFragment.setOnPageSelectedListener(new PreviewFragment.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int index) {
                    // Maps the selected index through the list passed to this method, not through
                    // the fragment's own list.
                    currentPath = paths.get(index);
                    updateOptionsForPath(currentPath);
                    updateSelectState(currentPath);
                }
            });
            // commitAllowingStateLoss lets the add succeed even if this runs after state was
            // saved. executePendingTransactions makes the fragment added before the method
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.container, previewFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Paths with ".gif" after the first character hide the edit button; share and delete stay
     * visible for every path. In mode 1 setOptionVisibility does nothing.
     */
    private void updateOptionsForPath(String path) {
        if (!TextUtils.isEmpty(path) && path.lastIndexOf(".gif") > 0) {
            setOptionVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
        } else {
            setOptionVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        }
    }

    /**
     * Returns a one-element list when the intent's MIME type contains "image" and its data URI
     * resolves to a file path. Otherwise it returns null, which makes the caller fall back to the
     * cached list.
     */
    private List<String> loadPathsFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getType();
            if (!TextUtils.isEmpty(type) && type.contains("image")) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String path = FileUtils.getPathFromUri(MediaPreviewActivity.this, uri);
                    if (path != null) {
                        List<String> paths = new ArrayList<>();
                        paths.add(path);
                        return paths;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Dropping the support library's saved fragment state keeps the FragmentManager from
            // re-creating PreviewFragment on restore; setupPreviewPager builds a fresh one from
            // the intent data instead.
            savedInstanceState.remove("android:support:fragments");
        }
    }

    /**
     * Finds the toolbar views and makes the back view finish the activity. In mode 0 it shows an
     * info button; in mode 1 it shows the select toggle. It must run after setContentView and
     * after mode is set.
     */
    private void initToolbar() {
        previewToolbar = findViewById(R.id.durec_preview_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.durec_preview_toolbar_bg);

        titleView = (TextView) toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_screen_simple);
        View backView = toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_list_menu_item_icon);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (mode == 0) {
            View infoView = toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_popup_menu_item_layout);
            infoView.setVisibility(View.VISIBLE);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageInfo(getCurrentPath());
                    reportInfoClick();
                }
            });
        } else if (mode == 1) {
            selectView = (TextView) toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_screen_content_include);
            selectView.setVisibility(View.VISIBLE);
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The paths extra may be absent, so the list is created on first use.
                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<>();
                    }
                    final boolean checked = selectView.isSelected();
                    if (checked) {
                        // Unchecking clears the badge. Checking is refused with a toast when one
                        // more item would exceed maxCount: with maxCount 3 and three already
                        // selected, 3 + 1 > 3 blocks it.
                        updateSelectView(false, -1);
                    } else {
                        if (selectedPaths.size() + 1 > maxCount) {
                            ToastUtils.showText(getString(appstacks.message.R.style.Base_AlertDialog_AppCompat, maxCount));
                            return;
                        }
                        // The new item will be appended at position size, so its badge shows size
                        // + 1; with two already picked it shows 3.
                        updateSelectView(true, selectedPaths.size());
                    }
                    // The list changes after the badge update. Other pages' badges are recomputed
                    // only when those pages are selected again through updateSelectState.
                    if (checked) {
                        selectedPaths.remove(currentPath);
                    } else {
                        selectedPaths.add(currentPath);
                    }
                    // checked holds the state before the tap, so true reports checkbox_cancel.
                    reportCheckboxClick(checked);
                }
            });
        }
    }

    /**
     * Sets the select badge for a newly shown page: checked with its 1-based position if newPath
     * is in selectedPaths, cleared otherwise. Does nothing outside mode 1 or before the list and
     * toggle exist.
     */
    private void updateSelectState(String newPath) {
        if (mode != 1 || selectedPaths == null || selectView == null) {
            return;
        }

        boolean check = false;
        int index = -1;
        for (String path : selectedPaths) {
            if (TextUtils.equals(path, newPath)) {
                // indexOf returns the first match, so a path listed twice shows the number of its
                // first entry.
                index = selectedPaths.indexOf(newPath);
                check = true;
                break;
            }
        }
        updateSelectView(check, index);
    }

    /**
     * index is 0-based and the badge shows index + 1; an unchecked state shows empty text and
     * ignores index.
     */
    private void updateSelectView(boolean checked, int index) {
        if (selectView == null) {
            return;
        }
        if (checked) {
            selectView.setText(String.valueOf(index + 1));
        } else {
            selectView.setText("");
        }
        selectView.setSelected(checked);
    }

    /**
     * Shows a cancellable dialog with the path, pixel dimensions and file size. If the path is
     * null or the file does not exist, it shows a toast instead.
     */
    private void showImageInfo(String currentPath) {
        if (currentPath == null || !new File(currentPath).exists()) {
            ToastUtils.showTextRes(MediaPreviewActivity.this, R.string.durec_image_info_error);
            return;
        }
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(MediaPreviewActivity.this);
        dialogBuilder.setTitle(R.string.durec_image_info);
        TextView content = new TextView(MediaPreviewActivity.this);
        content.setTextSize(13f);
        content.setText(buildImageInfo(currentPath));
        content.setGravity(Gravity.LEFT);
        dialogBuilder.setView(content);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.show();
    }

    /**
     * Builds label: value lines in insertion order from three localized labels, separated by blank
     * lines; for a 1080 by 1920 image the dimension entry reads 1080x1920.
     */
    private String buildImageInfo(String path) {
        StringBuilder builder = new StringBuilder();
        File file = new File(path);

        ImageInfo info = ImageUtils.getImageSize(path);
        // The byte length is formatted by EmailValidator.formatMegabytes and suffixed with M.
        String sizeInfo = EmailValidator.formatMegabytes(file.length()) + "M";
        Map<String, String> infoMap = new LinkedHashMap<>();
        infoMap.put(getString(appstacks.message.R.style.TextAppearance_AppCompat_Title), path);
        infoMap.put(getString(appstacks.message.R.style.TextAppearance_AppCompat_Widget_Switch), info.getWidth() + "x" + info.getHeight());
        infoMap.put(getString(appstacks.message.R.style.Theme_AppCompat_CompactMenu), sizeInfo);

        Set<String> keys = infoMap.keySet();
        for (String key : keys) {
            builder.append(key);
            builder.append(": ");
            builder.append(infoMap.get(key));
            builder.append("\n");
            builder.append("\n");
        }
        // Each entry ends with two newlines, so the last two characters are trimmed; three entries
        // become v1, blank, v2, blank, v3 with no trailing gap.
        if (builder.length() > 2) {
            builder.replace(builder.length() - 2, builder.length(), "");
        }
        return builder.toString();
    }

    /**
     * Only mode 0 shows the bottom bar and wires share, delete and edit. In other modes
     * optionLayout stays null, which is why the code that uses it checks mode first.
     */
    private void initOptionLayout() {
        if (mode != 0) {
            return;
        }
        optionLayout = (LinearLayout) findViewById(R.id.durec_option_layout);
        optionLayout.setVisibility(View.VISIBLE);
        View shareView = optionLayout.findViewById(R.id.durec_picture_share);
        shareView.setOnClickListener(shareClickListener);
        View deleteView = optionLayout.findViewById(R.id.durec_picture_delete);
        deleteView.setOnClickListener(deleteClickListener);
        View editView = optionLayout.findViewById(R.id.durec_picture_edit);
        editView.setOnClickListener(editClickListener);
    }

    private void setOptionVisibility(int shareVisibility, int deleteVisibility, int editVisibility) {
        if (mode != 0) {
            return;
        }
        View shareView = optionLayout.findViewById(R.id.durec_picture_share);
        shareView.setVisibility(shareVisibility);
        View deleteView = optionLayout.findViewById(R.id.durec_picture_delete);
        deleteView.setVisibility(deleteVisibility);
        View editView = optionLayout.findViewById(R.id.durec_picture_edit);
        editView.setVisibility(editVisibility);
    }

    /**
     * Reads the index from the fragment and returns the path at it, or an empty string when the
     * list is null or empty; previewFragment must already exist. Callers treat empty as not a GIF,
     * and showImageInfo then finds no file.
     */
    private String getCurrentPath() {
        int index = previewFragment.getCurrentIndex();
        if (previewFragment.getPaths() != null && previewFragment.getPaths().size() > 0) {
            return previewFragment.getPaths().get(index);
        } else {
            return "";
        }
    }

    /**
     * Sets the title to the file name between the last slash and the last dot, so a/b/clip.png
     * gives clip. A name with no dot, or with its last dot before the last slash, throws
     * IndexOutOfBoundsException, which is caught and leaves the title unchanged.
     */
    public void updateTitle() {
        String name = getCurrentPath();
        if (!TextUtils.isEmpty(name)) {
            try {
                name = name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));
                titleView.setText(name);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Decides by the top toolbar's visibility. The toolbar stays VISIBLE until the hide animation
     * ends, so a tap during hiding starts a show.
     */
    public void toggleToolbar() {
        if (previewToolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Slides the top toolbar up and, in mode 0, the option bar down by toolbarHeight together over
     * 300 ms; each becomes GONE only when its own animation ends.
     */
    private void hideToolbar() {
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator toolbarAnimator = createTranslationAnimator(previewToolbar, 0, -toolbarHeight);
        toolbarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                previewToolbar.setVisibility(View.GONE);
            }
        });
        if (mode == 0) {
            ObjectAnimator keyboardAnimator = createTranslationAnimator(optionLayout, 0, toolbarHeight);
            keyboardAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    optionLayout.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(toolbarAnimator, keyboardAnimator);
        } else {
            animatorSet.playTogether(toolbarAnimator);
        }
        animatorSet.start();
    }

    /**
     * Reverse of hideToolbar: each view becomes VISIBLE when its animation starts and slides from
     * its off-screen offset back to 0.
     */
    private void showToolbar() {
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator toolbarAnimator = createTranslationAnimator(previewToolbar, -toolbarHeight, 0);
        toolbarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                previewToolbar.setVisibility(View.VISIBLE);
            }
        });
        if (mode == 0) {
            ObjectAnimator keyboardAnimator = createTranslationAnimator(optionLayout, toolbarHeight, 0);
            keyboardAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    optionLayout.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(toolbarAnimator, keyboardAnimator);
        } else {
            animatorSet.playTogether(toolbarAnimator);
        }
        animatorSet.start();
    }

    /**
     * Animates translationY from fromY to toY over 300 ms; callers attach listeners and start it.
     */
    private ObjectAnimator createTranslationAnimator(View target, float fromY, float toY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, fromY, toY);
        animator.setDuration(300);
        return animator;
    }

    @Override
    public void finish() {
        // In mode 1 any finish() call returns selectedPaths under pathList with RESULT_OK; if the
        // list was never created, no result is set.
        if (mode == 1 && selectedPaths != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("pathList", selectedPaths);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the image click listener so the fragment no longer holds this activity's
        // toggleToolbar handler.
        if (previewFragment != null) {
            previewFragment.setOnImageClickListener(null);
        }
        super.onDestroy();
        // A rate prompt is offered only when the screen was opened with from set to notification
        // or pictureEdit.
        if (TextUtils.equals(from, "notification") || TextUtils.equals(from, "pictureEdit")) {
            RateHelper.showIfNeeded(DuRecorderApplication.getAppContext());
        }
    }

    private void reportInfoClick() {
        com.dravelor.recorder.screen.recorder.report.EventReporter.report("local_images", "info_image", null);
    }

    private void reportEditClick() {
        com.dravelor.recorder.screen.recorder.report.EventReporter.report("local_images", "edit_image", "local");
    }

    private void reportCheckboxClick(boolean checked) {
        EventReporter.report("image_edit", !checked ?
                "checkbox_click" : "checkbox_cancel", "preview");
    }

    private void reportDeleteClick(boolean isGif) {
        EventReporter.report("local_images", isGif ? "gif_delete" : "delete_image",
                "preview");
    }

    private void reportDeleteSuccess(boolean isGif) {
        EventReporter.report("local_images", isGif ? "gif_delete_success" :
                "delete_image_success", "preview");
    }

    private void reportDeleteFail(boolean isGif) {
        EventReporter.report("local_images", isGif ? "gif_delete_fail" :
                "delete_image_fail", "preview");
    }

    private void reportShareGif(String suffix) {
        EventReporter.report("record_details", "share_gif", suffix);
    }

    private void reportShareImage(String suffix) {
        EventReporter.report("local_images", "share_image", suffix);
    }

    @Override
    public String getPageName() {
        return "图片预览页面";
    }
}
