/*
 * Lets the user pick a background picture for the video being edited, from a recommended page or a
 * local-images page, shows it behind the player, and writes the choice into the shared edit
 * project. Both picker views report through one listener, which clears the other picker, loads a
 * bitmap for the choice and keeps it in selectedBg, while the delete icon clears it. The preview
 * button copies selectedBg's bitmap into the project and opens a preview with an extra background
 * render pass. A confirmed preview result, or finishing, calls saveResult, which writes the choice
 * only when hasChanged says so and turns bitmap or file backgrounds into a stored path on a
 * background thread. It then resizes caption and picture overlays to the new frame size, drops an
 * intro/outro whose orientation no longer fits, saves the project and finishes.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.bgpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.player.exo.DuExoGLVideoView;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption.CaptionOverlayHelper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.IntroOutroManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture.PictureEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.ui.DuRecorderViewPager;
import com.dravelor.recorder.screen.recorder.ui.DuTabLayout;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Shown choice lives in selectedBg until saveResult copies it into the project, so leaving without
 * finishing keeps the project's background as it was.
 */
public class AddBGPictureActivity extends BaseVideoEditActivity implements View.OnClickListener {
    private BackgroundPickerView localPicker;
    private BackgroundPickerView recommendedPicker;
    private View previewButton;
    private View bgPanel;
    private ImageView bgImage;
    private View bgDeleteIcon;
    /**
     * Current choice shown in the panel, or null when none; hasChanged and saveResult compare it
     * with project.background.
     */
    private BackgroundPickerView.BackgroundSelection selectedBg;
    /**
     * Project fetched at creation; saveResult and hasChanged work on this reference, while
     * openPreview fetches the project again from EditProjectManager.
     */
    private EditData project;
    private DuRecorderViewPager viewPager;
    /**
     * Render passes for this screen's player; openPreview appends "BackgroundRender" to a copy, so
     * only the preview gets the background pass.
     */
    private String[] renderPasses = new String[]{"CropRender", "RotateRender"};
    /**
     * Last size reported by the video view size listener, used as the frame size when no
     * background is chosen; stays 0 until the first report.
     */
    private int renderWidth = 0;
    private int renderHeight = 0;

    /**
     * NEW_TASK lets a non-activity context start this screen; CLEAR_TOP reuses an instance already
     * in the task by closing the activities above it.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddBGPictureActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Guards onPlayerReady so the two pickers are set up only once.
     */
    private boolean firstLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity, the layout and pickers are not built.
        if (isFinishing()) {
            return;
        }
        project = EditProjectManager.getEditData();
        setContentLayout(R.layout.durec_video_edit_add_background_picture_layout);
        setupPickers();
        setupBgPanel();
        setupPlayerListener();
    }

    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderPasses);
    }

    /**
     * Pickers are created here and the adapter adds these same instances as pages: page 0 is
     * recommended, page 1 is local, matching the tab texts set after setupWithViewPager builds the
     * tabs.
     */
    private void setupPickers() {
        recommendedPicker = new BackgroundPickerView(this);
        recommendedPicker.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recommendedPicker.setMode(BackgroundPickerView.PickerMode.RECOMMENDED);
        recommendedPicker.setOnSelectedListener(pickerListener);

        localPicker = new BackgroundPickerView(this);
        localPicker.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        localPicker.setMode(BackgroundPickerView.PickerMode.LOCAL);
        localPicker.setOnSelectedListener(pickerListener);

        viewPager = (DuRecorderViewPager) findViewById(R.id.durec_add_picture_view_pager);
        viewPager.setScrollable(false);
        viewPager.setAdapter(new BackgroundPagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 2 keeps both pages attached, so each picker's state survives switching tabs.
        viewPager.setOffscreenPageLimit(2);

        DuTabLayout tabLayout = (DuTabLayout) findViewById(R.id.durec_add_picture_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.durec_recommended);
        tabLayout.getTabAt(1).setText(R.string.durec_local_image);
        // The first page shown produces no onPageSelected call, so its show event is logged here.
        EditAnalytics.logShow("image_recommend_show");

        previewButton = findViewById(R.id.durec_add_picture_preview_btn);
        previewButton.setOnClickListener(this);
    }

    private void setupBgPanel() {
        // The panel is inflated without a parent and handed to the video view as its background
        // view.
        bgPanel = LayoutInflater.from(this).inflate(R.layout.durec_video_edit_bg_picture_panel, null);
        bgImage = (ImageView) bgPanel.findViewById(R.id.player_bg);
        bgDeleteIcon = bgPanel.findViewById(R.id.player_bg_delete_icon);
        bgDeleteIcon.setOnClickListener(this);
        getVideoView().setBackgroundView(bgPanel);
        // A saved background is restored only when it still holds a bitmap; its fields are copied
        // into a new selection so project.background is not altered before saving.
        if (project.background != null && project.background.bitmap != null) {
            BackgroundPickerView.BackgroundSelection selected = new BackgroundPickerView.BackgroundSelection();
            selected.type = project.background.type;
            selected.resId = project.background.resId;
            selected.path = project.background.path;
            selected.bitmap = project.background.bitmap;
            showBackground(project.background.bitmap, selected);
        } else {
            clearSelection();
        }
    }

    private void setupPlayerListener() {
        getVideoView().setOnVideoViewSizeChangedListener(new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
            @Override
            public void onVideoViewSizeChanged(int width, int height) {
                // Kept as the frame size for overlays when no background picture is chosen.
                renderWidth = width;
                renderHeight = height;
            }
        });
    }

    @Override
    protected void onPlayerReady(VideoEditPlayer player) {
        super.onPlayerReady(player);
        if (firstLayout) {
            // Pickers need the player width and duration, known only once the player is ready;
            // they also get selectedBg so a restored choice can be shown as selected.
            recommendedPicker.setup(getPlayerWidth(), player.getDuration(), selectedBg);
            localPicker.setup(getPlayerWidth(), player.getDuration(), selectedBg);
            firstLayout = false;
        }
    }

    private void showBackground(Bitmap bitmap, BackgroundPickerView.BackgroundSelection selection) {
        // Stores the loaded bitmap on the selection, so a resource or path choice carries its
        // bitmap into the project on save.
        selection.bitmap = bitmap;
        bgImage.setImageBitmap(bitmap);
        bgPanel.setVisibility(View.VISIBLE);
        selectedBg = selection;
    }

    private void clearSelection() {
        // Only hides the panel; the pickers' marks are cleared separately by resetBackground or
        // the picker listener.
        bgPanel.setVisibility(View.INVISIBLE);
        selectedBg = null;
    }

    // Selection types: 1 and 4 carry a bitmap, 2 a drawable resource, 3 a file path.
    private Bitmap loadBitmap(BackgroundPickerView.BackgroundSelection selection) {
        // An unknown type yields null, and showBackground then shows an empty image; type 3
        // decodes the file on the calling thread.
        if (selection == null) {
            return null;
        }

        Bitmap bitmap = null;
        if (selection.type == 2) {
            // The resource must be a BitmapDrawable for this cast.
            bitmap = ((BitmapDrawable) getResources().getDrawable(selection.resId)).getBitmap();
        } else if (selection.type == 1) {
            bitmap = selection.bitmap;
        } else if (selection.type == 3) {
            bitmap = ImageUtils.decodeFile(selection.path);
        } else if (selection.type == 4) {
            bitmap = selection.bitmap;
        }

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 returns picked media; only the first item's path is passed to the local
        // picker.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<MediaItem> result = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (result != null && result.size() > 0) {
                    String path = result.get(0).getPath();
                    if (localPicker != null) {
                        localPicker.setLocalPath(path);
                    }
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                saveResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewButton) {
            openPreview();
        } else if (v == bgDeleteIcon) {
            resetBackground();
        }
    }

    private void resetBackground() {
        // Both pickers are cleared too, so neither keeps a selected mark after the background is
        // removed.
        clearSelection();

        localPicker.setCleared(true);
        recommendedPicker.setCleared(true);

        EditAnalytics.logDeleteBackground();
    }



    /**
     * Writes only the bitmap into the project so the preview can draw it; type, resId and path are
     * written by saveResult.
     */
    private void openPreview() {
        EditData project = EditProjectManager.getEditData();
        if (selectedBg == null) {
            project.background = null;
        } else {
            if (project.background == null) {
                project.background = new EditData.EditBackgroundConfig();
            }
            project.background.bitmap = selectedBg.bitmap;
        }
        // For example {"CropRender", "RotateRender"} becomes {"CropRender", "RotateRender",
        // "BackgroundRender"}.
        String[] renderPasses = Arrays.copyOf(this.renderPasses, this.renderPasses.length + 1);
        renderPasses[this.renderPasses.length] = "BackgroundRender";
        VideoEditPreviewActivity.launchEdit(this, project, renderPasses, 0x1, "addBgPicture", 14);
        EditAnalytics.logEditStart("picture");
    }

    @Override
    protected void finishEditing() {
        saveResult();
        EditAnalytics.logClick("picture_edit");
    }

    private void saveResult() {
        // Nothing is written when hasChanged is false; the activity simply finishes.
        if (hasChanged()) {
            final BackgroundPickerView.BackgroundSelection selection = selectedBg;
            if (selection == null) {
                project.background = null;
            } else {
                if (project.background == null) {
                    project.background = new EditData.EditBackgroundConfig();
                }
                project.background.type = selection.type;
                project.background.resId = selection.resId;
                project.background.path = selection.path;
                project.background.bitmap = selection.bitmap;

                // Bitmap or file backgrounds are stored as a file path off the main thread.
                if (selection.type == 4 ||
                    selection.type == 3) {
                    ThreadUtils.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            // After this the project always stores such a choice as type 3 with a
                            // file path, which is null when resolvePath could not write or keep a
                            // file.
                            project.background.type = 3;
                            project.background.path = resolvePath(selection);
                            // Overlay sizing reads view sizes, so it and the save run back on the
                            // UI thread, and finish waits until then.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyEdits();
                                    EditProjectManager.saveEditData(project);
                                    finish();
                                }
                            });
                        }
                    });
                    // Returns early so the activity stays open until the background work has saved
                    // the project.
                    return;
                }
            }
            applyEdits();
            EditProjectManager.saveEditData(project);
        }
        finish();
    }

    private void applyEdits() {
        // Overlays are resized first, then intro/outro are checked against the same frame size.
        applyRenderedOverlays();
        clearMismatchedOverlay();
    }

    private void clearMismatchedOverlay() {
        if (project.introOutroInfo == null) {
            return;
        }
        // With a background the frame is the panel's size, otherwise the video view's last
        // reported size.
        int width = (selectedBg != null) ? bgPanel.getWidth() : renderWidth;
        int height = (selectedBg != null) ? bgPanel.getHeight() : renderHeight;
        EditData.EditOverlayConfig first = project.introOutroInfo.introInfo;
        EditData.EditOverlayConfig second = project.introOutroInfo.outroInfo;
        if (first == null && second == null) {
            return;
        }
        // width < height means a portrait frame, compared with whether the first existing intro or
        // outro is portrait. For example, 1080x1920 gives true and a landscape intro gives false,
        // so the XOR is true and both are removed; a square frame counts as landscape.
        boolean orientationChanged = width < height ^ (first != null ? !first.landscape : !second.landscape);
        if (orientationChanged) {
            // Removes the intro/outro from the manager as well as from the project.
            IntroOutroManager.getInstance().remove(project.introOutroInfo);
            project.introOutroInfo = null;
            ToastUtils.show(appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse);
        }
    }

    private void applyRenderedOverlays() {
        // Captions and picture snippets are refitted to the frame they will be drawn on.
        int width = (selectedBg != null) ? bgPanel.getWidth() : renderWidth;
        int height = (selectedBg != null) ? bgPanel.getHeight() : renderHeight;
        if (project.subtitleHolder != null) {
            CaptionOverlayHelper.resizeOverlay(this, project.subtitleHolder.subtitles, width, height);
        }
        if (project.snippetStore != null) {
            PictureEditActivity.resizeOverlay(this, project.snippetStore.snippets, width, height);
        }
    }

    /**
     * Runs on the background thread; type 3 keeps or rewrites the file, type 4 writes the bitmap,
     * and any other type or a null selection gives null.
     */
    public String resolvePath(BackgroundPickerView.BackgroundSelection selection) {
        if (selection != null) {
            if (selection.type == 3) {
                return ensureLocalFile(selection);
            } else if (selection.type == 4) {
                return saveBitmapToFile(selection.bitmap);
            }
        }
        return null;
    }

    private String saveBitmapToFile(Bitmap bitmap) {
        // A null or recycled bitmap, or no image directory, yields null. Otherwise the name
        // follows yyyyMMdd_HHmmss plus ".jpg" in the image directory.
        if (bitmap != null && !bitmap.isRecycled()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String name = formatter.format(new Date(System.currentTimeMillis()));
            String dir = StoragePaths.getImageDir();
            if (dir == null) {
                return null;
            }
            String path = dir + File.separator + name + ".jpg";
            ImageUtils.saveBitmap(new File(path), bitmap);
            return path;
        }
        return null;
    }

    // Touches the file; if that fails because the file is gone, the bitmap is written to a new
    // file. A picture that exists but can't be touched (the user's own, on shared storage) stays.
    private String ensureLocalFile(BackgroundPickerView.BackgroundSelection selection) {
        try {
            File file = new File(selection.path);
            // Rewrites the file only when the touch fails and the file no longer exists; otherwise
            // the original path is kept.
            if (!file.setLastModified(System.currentTimeMillis()) && !file.exists()) {
                FileUtils.delete(file);
                return saveBitmapToFile(selection.bitmap);
            }
        } catch (IllegalArgumentException e) {
        }
        return selection.path;
    }

    @Override
    protected boolean hasChanged() {
        // Type 1 with the same type never counts as a change, type 4 always does, type 2 compares
        // resource ids and type 3 compares paths. For example, a saved type 3 with path A against
        // a choice of type 3 with path A gives false.
        if (selectedBg != null) {
            if (project.background == null) {
                return true;
            } else {
                if (selectedBg.type != project.background.type) {
                    return true;
                } else if (selectedBg.type == 2) {
                    return selectedBg.resId != project.background.resId;
                } else if (selectedBg.type == 1) {
                    return false;
                } else if (selectedBg.type == 4) {
                    return true;
                } else if (selectedBg.type == 3) {
                    return !TextUtils.equals(selectedBg.path, project.background.path);
                }
            }
            return false;
        } else {
            // With no choice, a change exists only if the project still has a background.
            return project.background != null;
        }
    }

    @Override
    public String getPageName() {
        return "添加背景图页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.Base_Widget_AppCompat_SearchView;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page listener added in setupPickers; the null check covers an activity
        // finished before the pager was set up.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private BackgroundPickerView.OnBackgroundSelectedListener pickerListener = new BackgroundPickerView.OnBackgroundSelectedListener() {
        @Override
        public void onBackgroundSelected(BackgroundPickerView picker, BackgroundPickerView.BackgroundSelection selection) {
            // A null selection is ignored, so the current background stays.
            if (selection == null) {
                return;
            }
            // Choosing in one picker clears the other, so only one page shows a selected item.
            if (picker == localPicker) {
                recommendedPicker.setCleared(true);
            } else {
                localPicker.setCleared(true);
            }
            Bitmap bitmap = loadBitmap(selection);
            showBackground(bitmap, selection);
            selectedBg = selection;
        }

        @Override
        public void onSelectionCleared(BackgroundPickerView picker) {
            // Clearing in either picker hides the panel but leaves the other picker as it is.
            clearSelection();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Logs which tab is shown.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                EditAnalytics.logShow("image_recommend_show");
            } else if (position == 1) {
                EditAnalytics.logShow("image_local_show");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves the two picker views made in setupPickers instead of inflating pages.
     */
    private class BackgroundPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                container.addView(recommendedPicker);
                view = recommendedPicker;
            } else {
                container.addView(localPicker);
                view = localPicker;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works by identity because instantiateItem returns the view itself as the page key.
            return view == o;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs labeled in setupPickers.
            return 2;
        }
    }
}
