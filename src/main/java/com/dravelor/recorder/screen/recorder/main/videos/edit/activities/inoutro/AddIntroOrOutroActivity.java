/*
 * Lets the user attach an intro and an outro clip, each either a template or a picked picture, to
 * the video being edited, shows the result live in the player and saves it into the edit project.
 * The working copy is playerInfo, read from EditProjectManager or overridden by info cached in
 * IntroOutroManager. Every select, clear or delete writes or nulls an EditOverlayConfig in
 * playerInfo.introOutroInfo and then pushes the whole EditData back into the player. onCreate
 * builds the two tab pages and wires the player's template container; loadVideo picks the
 * orientation and loads the templates; the first onPlayerReady restores the saved selection
 * against those loaded lists. Finishing captures rendered bitmaps, reports the chosen templates
 * and persists playerInfo, while hasChanged compares it with the stored project data.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.BaseVideoEditActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditPreviewActivity;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTemplate;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTemplateRepository;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTrack;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.DuRecorderViewPager;
import com.dravelor.recorder.screen.recorder.ui.DuTabLayout;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageInfo;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edit screen for the intro/outro step; it keeps one EditData for both sections, so an intro
 * change and an outro change always reach the player together.
 */
public class AddIntroOrOutroActivity extends BaseVideoEditActivity
        implements View.OnClickListener {

    private static final String TAG = "AddIntroOrOutroActivity";

    /**
     * Render stage names given to the player in configurePlayer and again to the preview screen in
     * openPreview, so both render the same stages.
     */
    private final String[] renderTypes = new String[]{
            "BGMRender", "BackgroundRender", "SubtitleRender",
            "CropRender", "RotateRender", "PictureRender"
    };

    /**
     * Only templates that have both a vertical and a horizontal path end up here (see
     * loadTemplates); restoreSelection and the find methods search these lists.
     */
    private List<IntroOutroTemplate> introTemplates = new ArrayList<>();
    private List<IntroOutroTemplate> outroTemplates = new ArrayList<>();

    private IntroOutroListView introView;
    private IntroOutroListView outroView;
    private View previewButton;
    private DuRecorderViewPager pager;
    private IntroOutroTemplateContainer templateContainer;
    /**
     * The EditData being edited; all selection paths mutate this object and then hand it to the
     * player again.
     */
    private EditData playerInfo;
    /**
     * Set in onPause to the same object as playerInfo and re-applied to the player once in
     * onResume, then cleared so a later resume does nothing.
     */
    private EditData pausedPlayerInfo;

    /**
     * Guards restoreSelection so the saved selection is applied on the first player-ready callback
     * only, not each time the player becomes ready again.
     */
    private boolean pendingRestore = true;
    /**
     * Starts as portrait until updateOrientation measures the video; it decides the landscape flag
     * of new clips, the list orientation and the analytics suffix.
     */
    private boolean vertical = true;

    /**
     * Returns early when the base class is already finishing, so playerInfo stays null and no
     * views are built in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        playerInfo = EditProjectManager.getEditData();

        // Info cached in IntroOutroManager replaces the project's intro/outro info and is cleared
        // right away, so it is used by one launch only.
        if (IntroOutroManager.getInstance().getCachedInfo() != null) {
            playerInfo.introOutroInfo = IntroOutroManager.getInstance().getCachedInfo();
            IntroOutroManager.getInstance().setCachedInfo(null);
        }

        setContentLayout(R.layout.durec_video_edit_add_intro_outro_layout);
        initViews();
        setupTemplateContainer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes the EditData kept in onPause back into the player when returning to this screen.
        if (pausedPlayerInfo != null) {
            getPlayer().setVideoEditPlayerInfo(pausedPlayerInfo);
            pausedPlayerInfo = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausedPlayerInfo = playerInfo;
    }

    /**
     * Bridges the intro list to the intro section: template ids are looked up in introTemplates
     * and ignored when no loaded template matches, pictures and clears go straight to the intro
     * methods.
     */
    private IntroOutroListView.IntroOutroSelectListener introSelectListener =
            new IntroOutroListView.IntroOutroSelectListener() {
                @Override
                public void onTemplateSelected(String templateId, boolean fromUserAction) {
                    IntroOutroTemplate template = findIntroTemplate(templateId);
                    if (template != null) {
                        selectIntroTemplate(template, fromUserAction);
                    }
                }

                @Override
                public void onImageSelected(String imagePath, Bitmap bitmap, boolean fromUserAction) {
                    selectIntroImage(imagePath, bitmap, fromUserAction);
                }

                @Override
                public void onSelectionCleared() {
                    clearIntroSelection();
                }
            };

    private IntroOutroListView.IntroOutroSelectListener outroSelectListener =
            new IntroOutroListView.IntroOutroSelectListener() {
                @Override
                public void onTemplateSelected(String templateId, boolean fromUserAction) {
                    IntroOutroTemplate template = findOutroTemplate(templateId);
                    if (template != null) {
                        selectOutroTemplate(template, fromUserAction);
                    }
                }

                @Override
                public void onImageSelected(String imagePath, Bitmap bitmap, boolean fromUserAction) {
                    selectOutroImage(imagePath, bitmap, fromUserAction);
                }

                @Override
                public void onSelectionCleared() {
                    clearOutroSelection();
                }
            };

    /**
     * Restricts the player to the stages named in renderTypes.
     */
    @Override
    protected void configurePlayer(VideoEditPlayer player) {
        player.setRenderNames(renderTypes);
    }

    /**
     * The flag value 30 is the same one passed to the preview screen in openPreview.
     */
    @Override
    protected void setupTimeRender() {
        getPlayer().setTimeRenderFlags(30);
    }

    /**
     * Builds the two list pages in code, mode 0 for intro and mode 1 for outro, each with its own
     * listener, then attaches them to the pager and tab layout.
     */
    private void initViews() {
        introView = new IntroOutroListView(this);
        introView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 0: intro list
        introView.setMode(0);
        introView.setOnSelectedListener(introSelectListener);

        outroView = new IntroOutroListView(this);
        outroView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 1: outro list
        outroView.setMode(1);
        outroView.setOnSelectedListener(outroSelectListener);

        pager = (DuRecorderViewPager) findViewById(R.id.durec_add_intro_outro_view_pager);
        // Swiping is off, so pages change only through the tabs; each tab switch triggers
        // pageChangeListener.
        pager.setScrollable(false);
        pager.setAdapter(new IntroOutroPagerAdapter());
        // With only two pages, a limit of 2 keeps both list views attached, so switching tabs does
        // not recreate them.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(pageChangeListener);

        DuTabLayout tabLayout = (DuTabLayout) findViewById(R.id.durec_add_intro_outro_tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.getTabAt(0).setText(appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabBar);
        tabLayout.getTabAt(1).setText(appstacks.message.R.style.Widget_AppCompat_Light_ActionButton);

        EditAnalytics.reportIntroTab();

        previewButton = findViewById(R.id.durec_add_intro_outro_preview_btn);
        previewButton.setOnClickListener(this);
    }

    /**
     * Takes the intro/outro container from the player, makes it editable and hands it the same
     * list objects that loadTemplates fills later.
     */
    private void setupTemplateContainer() {
        templateContainer = getPlayer().getIntroAndOutroContainer();
        templateContainer.setDisplayMode(IntroOutroTemplateContainer.DisplayMode.EDITABLE);
        templateContainer.setIntroTemplateInfoList(introTemplates);
        templateContainer.setOutroTemplateInfoList(outroTemplates);
        // Deleting a clip on the container nulls that section in playerInfo, refreshes the player
        // and clears the matching list selection, so the container, the list and the data stay in
        // step.
        templateContainer.setOnTemplateDeleteCallback(new IntroOutroTemplateContainer.TemplateDeleteCallback() {
            @Override
            public void onIntroDeleted() {
                if (playerInfo.introOutroInfo != null) {
                    playerInfo.introOutroInfo.introInfo = null;
                }
                getPlayer().setVideoEditPlayerInfo(playerInfo);
                if (introView != null) {
                    introView.clearSelection(true);
                }
                EditAnalytics.reportTemplateDeleted("intro");
            }

            @Override
            public void onOutroDeleted() {
                if (playerInfo.introOutroInfo != null) {
                    playerInfo.introOutroInfo.outroInfo = null;
                }
                getPlayer().setVideoEditPlayerInfo(playerInfo);
                if (outroView != null) {
                    outroView.clearSelection(true);
                }
                EditAnalytics.reportTemplateDeleted("outro");
            }
        });
    }

    /**
     * Reapplies a previously saved selection to the lists, or selects the first picture in the
     * intro list when there is no saved intro/outro info at all.
     */
    private void restoreSelection() {
        EditData.IntroOutroInfo introAndOutroInfo = playerInfo.introOutroInfo;
        if (introAndOutroInfo != null) {
            Logger.debug(TAG, "introAndOutroInfo != null");
            boolean introValid = true;
            EditData.EditOverlayConfig intro = introAndOutroInfo.introInfo;
            if (intro != null) {
                // A picture clip (type 4386) stays valid at once; a template clip is valid only if
                // its templateId matches a loaded template. For example, a saved template id that
                // loadTemplates dropped for lacking a path leaves introValid false, and the intro
                // is removed.
                introValid = intro.type == 4386;
                for (IntroOutroTemplate template : introTemplates) {
                    if (template != null) {
                        if (!TextUtils.isEmpty(template.templateId)) {
                            if (template.templateId.equals(intro.templateId)) {
                                introValid = true;
                                break;
                            }
                        }
                    }
                }
                // Removing an invalid clip here is why the player is refreshed further down.
                if (!introValid) {
                    playerInfo.introOutroInfo.introInfo = null;
                } else if (intro.type == 4369) {
                    // template clip
                    IntroOutroTemplate template = findIntroTemplate(intro.templateId);
                    if (template != null) {
                        // Copies the saved track lists back into the template so the list and
                        // later selections start from the user's earlier edits.
                        template.overlayA = intro.overlayA;
                        template.overlayB = intro.overlayB;
                    }
                    introView.selectTemplate(intro.templateId);

                } else if (intro.type == 4386) {
                    // picture clip
                    introView.showImage(intro.imagePath, intro.imageBitmap);
                }
            }

            // Same validation and restore for the outro, against outroTemplates and outroView.
            boolean outroValid = true;
            EditData.EditOverlayConfig outro = introAndOutroInfo.outroInfo;
            if (outro != null) {
                outroValid = outro.type == 4386;
                for (IntroOutroTemplate template : outroTemplates) {
                    if (template != null) {
                        if (!TextUtils.isEmpty(template.templateId)
                                && template.templateId.equals(outro.templateId)) {
                            outroValid = true;
                            break;
                        }
                    }
                }
                if (!outroValid) {
                    playerInfo.introOutroInfo.outroInfo = null;
                } else if (outro.type == 4369) {
                    IntroOutroTemplate template = findOutroTemplate(outro.templateId);
                    if (template != null) {
                        template.overlayA = outro.overlayA;
                        template.overlayB = outro.overlayB;
                    }
                    outroView.selectTemplate(outro.templateId);

                } else if (outro.type == 4386) {
                    outroView.showImage(outro.imagePath, outro.imageBitmap);
                }
            }
            // Refresh the player unless both saved clips are still available
            if (!introValid || !outroValid) {
                getPlayer().setVideoEditPlayerInfo(playerInfo);
            }
        } else {
            // No saved info at all: only the intro list gets a default selection, and that
            // selection goes through introSelectListener like any other.
            Logger.debug(TAG, "selectFirstPicture");
            introView.selectFirstPicture();
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed, since the list views may no longer be
     * shown.
     */
    private void updateTemplateLists() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        introView.setOrientation(vertical);
        outroView.setOrientation(vertical);
        introView.setTemplateInfoList(introTemplates);
        outroView.setTemplateInfoList(outroTemplates);
    }

    /**
     * Called with the video path; orientation must be known before the lists are filled because
     * setOrientation reads vertical. The path argument itself is not used here; sizes come from
     * playerInfo.path.
     */
    @Override
    protected boolean loadVideo(String videoPath) {
        updateOrientation();
        loadTemplates();
        updateTemplateLists();
        return true;
    }

    /**
     * restoreSelection needs the template lists filled by loadTemplates, otherwise every saved
     * template clip would fail validation and be dropped.
     */
    @Override
    protected void onPlayerReady(VideoEditPlayer player) {
        super.onPlayerReady(player);
        if (pendingRestore) {
            restoreSelection();
            pendingRestore = false;
        }
    }

    /**
     * Works out the displayed frame size and sets vertical from it.
     */
    private void updateOrientation() {
        ImageInfo imageInfo = FileUtils.getImageInfo(playerInfo.path);
        // With an aspect ratio set, width is forced to 16:9 of the height. For example a height of
        // 1080 gives 16*1080/9 = 1920, so the frame counts as landscape.
        if (playerInfo.ratioInfo != null && playerInfo.ratioInfo.aspectRatio != null) {
            int height = imageInfo.getHeight();
            int ratioWidth = 16 * height / 9;
            imageInfo.setWidth(ratioWidth);
        } else {
            int rotation = 0;
            EditData.RotationConfig rotationConfig = playerInfo.rotation;
            if (rotationConfig != null) {
                rotation = rotationConfig.degrees;
            }
            int width;
            // Any rotation other than 0 or 180 swaps width and height. For example a 1920x1080
            // video rotated 90 becomes 1080x1920 and is treated as vertical.
            if (rotation != 0 && rotation != 180) {
                width = imageInfo.getHeight();
            } else {
                width = imageInfo.getWidth();
            }
            int height;
            if (rotation != 0 && rotation != 180) {
                height = imageInfo.getWidth();
            } else {
                height = imageInfo.getHeight();
            }

            EditData.CropInfo cropInfo = playerInfo.cropInfo;
            // The crop rect is used as fractions of the rotated size. For example right-left of
            // 0.5 on a width of 1080 gives 540; the result is truncated by the int cast.
            if (cropInfo != null && cropInfo.rect != null) {
                imageInfo.setWidth((int) (width * (cropInfo.rect.right - cropInfo.rect.left)));
                imageInfo.setHeight((int) (height * (cropInfo.rect.bottom - cropInfo.rect.top)));
            } else {
                imageInfo.setWidth(width);
                imageInfo.setHeight(height);
            }
        }
        setVerticalFromSize(imageInfo.getWidth(), imageInfo.getHeight());
    }

    /**
     * Keeps a repository template only when its id is non-empty and present in both the vertical
     * and horizontal path maps for its section, copying both paths onto it. If either map is null,
     * that section gets no templates.
     */
    private void loadTemplates() {
        List<IntroOutroTemplate> introTemplateList = IntroOutroTemplateRepository.getIntroTemplates();
        if (introTemplateList != null) {
            Map<String, String> introVerticalMap = IntroOutroManager.getInstance().getPathMap("/IntroOutro/Intro/Vertical");
            Map<String, String> introHorizontalMap = IntroOutroManager.getInstance().getPathMap("/IntroOutro/Intro/Horizontal");
            // Both maps are required because applyIntroClip and applyOutroClip copy both paths
            // into the clip, whichever orientation is in use.
            if (introVerticalMap != null && introHorizontalMap != null) {
                for (IntroOutroTemplate template : introTemplateList) {
                    String templateId = template.templateId;
                    if (!TextUtils.isEmpty(templateId)) {
                        if (introVerticalMap.containsKey(templateId)) {
                            if (introHorizontalMap.containsKey(templateId)) {
                                template.horizontalPath = introHorizontalMap.get(templateId);
                                template.verticalPath = introVerticalMap.get(templateId);
                                introTemplates.add(template);
                            }
                        }
                    }
                }
            }
        }
        List<IntroOutroTemplate> outroTemplateList = IntroOutroTemplateRepository.getOutroTemplates();
        if (outroTemplateList != null) {
            Map<String, String> outroVerticalMap = IntroOutroManager.getInstance().getPathMap("/IntroOutro/Outro/Vertical");
            Map<String, String> outroHorizontalMap = IntroOutroManager.getInstance().getPathMap("/IntroOutro/Outro/Horizontal");
            if (outroVerticalMap != null && outroHorizontalMap != null) {
                for (IntroOutroTemplate template : outroTemplateList) {
                    String templateId = template.templateId;
                    if (!TextUtils.isEmpty(templateId)) {
                        if (outroVerticalMap.containsKey(templateId)) {
                            if (outroHorizontalMap.containsKey(templateId)) {
                                template.horizontalPath = outroHorizontalMap.get(templateId);
                                template.verticalPath = outroVerticalMap.get(templateId);
                                outroTemplates.add(template);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A zero width or height counts as vertical, so an unreadable size falls back to portrait. For
     * example 1080x1920 gives true and 1920x1080 gives false.
     */
    private void setVerticalFromSize(int width, int height) {
        vertical = (width < height || width == 0 || height == 0);
    }

    /**
     * Linear search by exact id; returns null for a null id or when no loaded template matches.
     */
    public IntroOutroTemplate findIntroTemplate(String templateId) {
        if (templateId == null) {
            return null;
        }
        if (introTemplates == null) {
            return null;
        }
        for (IntroOutroTemplate template : introTemplates) {
            if (templateId.equals(template.templateId)) {
                return template;
            }
        }
        return null;
    }

    public IntroOutroTemplate findOutroTemplate(String templateId) {
        if (templateId == null) {
            return null;
        }
        if (outroTemplates == null) {
            return null;
        }
        for (IntroOutroTemplate template : outroTemplates) {
            if (templateId.equals(template.templateId)) {
                return template;
            }
        }
        return null;
    }

    /**
     * Builds a new intro config from a template, copying its paths and track lists, and marks it
     * as a template clip.
     */
    private void selectIntroTemplate(IntroOutroTemplate template, boolean fromUserAction) {
        EditData.EditOverlayConfig intro = new EditData.EditOverlayConfig();
        intro.templateId = template.templateId;
        intro.horizontalPath = template.horizontalPath;
        intro.verticalPath = template.verticalPath;
        intro.overlayA = template.overlayA;
        intro.overlayB = template.overlayB;
        intro.type = 4369;
        applyIntroClip(intro, fromUserAction);
    }

    private void selectIntroImage(String imagePath, Bitmap bitmap, boolean fromUserAction) {
        EditData.EditOverlayConfig intro = new EditData.EditOverlayConfig();
        intro.imagePath = imagePath;
        intro.imageBitmap = bitmap;
        intro.type = 4386;
        applyIntroClip(intro, fromUserAction);
    }

    /**
     * Shared tail for both intro kinds: fixes section 0, a duration of 3000 and the landscape flag
     * from the current orientation, creates the info holder if needed and refreshes the player.
     */
    private void applyIntroClip(EditData.EditOverlayConfig intro, boolean fromUserAction) {
        // 0: intro section
        intro.section = 0;
        intro.duration = 3000;
        intro.landscape = !vertical;

        // The holder is created lazily so an existing outro in the same holder is kept when the
        // intro changes.
        EditData.IntroOutroInfo introAndOutroInfo = playerInfo.introOutroInfo;
        if (introAndOutroInfo == null) {
            introAndOutroInfo = new EditData.IntroOutroInfo();
        }
        introAndOutroInfo.introInfo = intro;
        playerInfo.introOutroInfo = introAndOutroInfo;
        getPlayer().setVideoEditPlayerInfo(playerInfo);

        // Only a user's choice moves the container to the start to show the new intro; restores
        // during restoreSelection pass false and leave playback position alone.
        if (fromUserAction) {
            templateContainer.rewindToStart();
        }
    }

    private void selectOutroTemplate(IntroOutroTemplate template, boolean fromUserAction) {
        EditData.EditOverlayConfig outro = new EditData.EditOverlayConfig();
        outro.templateId = template.templateId;
        outro.horizontalPath = template.horizontalPath;
        outro.verticalPath = template.verticalPath;
        outro.overlayA = template.overlayA;
        outro.overlayB = template.overlayB;
        outro.type = 4369;
        applyOutroClip(outro, fromUserAction);
    }

    private void selectOutroImage(String imagePath, Bitmap bitmap, boolean fromUserAction) {
        EditData.EditOverlayConfig outro = new EditData.EditOverlayConfig();
        outro.imagePath = imagePath;
        outro.imageBitmap = bitmap;
        outro.type = 4386;
        applyOutroClip(outro, fromUserAction);
    }

    /**
     * Mirror of applyIntroClip for section 1; a user's choice jumps the container to the end,
     * where the outro plays.
     */
    private void applyOutroClip(EditData.EditOverlayConfig outro, boolean fromUserAction) {
        // 1: outro section
        outro.section = 1;
        outro.duration = 3000;
        outro.landscape = !vertical;

        EditData.IntroOutroInfo introAndOutroInfo = playerInfo.introOutroInfo;
        if (introAndOutroInfo == null) {
            introAndOutroInfo = new EditData.IntroOutroInfo();
        }
        introAndOutroInfo.outroInfo = outro;
        playerInfo.introOutroInfo = introAndOutroInfo;
        getPlayer().setVideoEditPlayerInfo(playerInfo);

        if (fromUserAction) {
            templateContainer.skipToEnd();
        }
    }

    /**
     * Nulls only the intro; the holder and any outro stay, and the player is refreshed even when
     * there was no holder.
     */
    private void clearIntroSelection() {
        EditData.IntroOutroInfo introAndOutroInfo = playerInfo.introOutroInfo;
        if (introAndOutroInfo != null) {
            introAndOutroInfo.introInfo = null;
        }
        getPlayer().setVideoEditPlayerInfo(playerInfo);
    }

    private void clearOutroSelection() {
        EditData.IntroOutroInfo introAndOutroInfo = playerInfo.introOutroInfo;
        if (introAndOutroInfo != null) {
            introAndOutroInfo.outroInfo = null;
        }
        getPlayer().setVideoEditPlayerInfo(playerInfo);
    }

    /**
     * Switching tabs pauses playback and moves the container to the part that matches the tab:
     * start for intro (page 0), end for outro (page 1).
     */
    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        getPlayer().pause();
                        templateContainer.rewindToStart();
                        EditAnalytics.reportIntroTab();
                    } else {
                        getPlayer().pause();
                        templateContainer.skipToEnd();
                        EditAnalytics.reportOutroTab();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000: intro picture picked, 1001: outro picture picked
        if ((requestCode == 1000 || requestCode == 1001) && resultCode == RESULT_OK && data != null) {
            // Only the first selected item is used; further items in the list are ignored.
            ArrayList selectedMedias = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
            if (selectedMedias != null && selectedMedias.size() > 0) {
                // The image is loaded at the container's current size so it matches the area it is
                // shown in; the list view then reports it through its select listener.
                String path = ((MediaItem) selectedMedias.get(0)).getPath();
                if (requestCode == 1000 && introView != null && templateContainer != null) {
                    introView.loadImage(path, templateContainer.getWidth(), templateContainer.getHeight());
                    EventReporter.report("trim_details", "image_click", "intro");
                    getPlayer().getIntroAndOutroContainer().getOutroView().setVisibility(View.VISIBLE);
                } else if (requestCode == 1001 && outroView != null && templateContainer != null) {
                    outroView.loadImage(path, templateContainer.getWidth(), templateContainer.getHeight());
                    EventReporter.report("trim_details", "image_click", "outro");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == previewButton) {
            openPreview();
        }
    }

    /**
     * Done action: captures rendered bitmaps, saves and closes via prepareSave, then reports the
     * click.
     */
    @Override
    protected void finishEditing() {
        prepareSave();
        EditAnalytics.reportDoneClick("introoutro_edit");
    }

    /**
     * Opens the preview with the current playerInfo and the same render stages and flag value this
     * screen uses.
     */
    private void openPreview() {
        VideoEditPreviewActivity.launchEdit(
                this,
                playerInfo, renderTypes,
                2,
                "introoutro",
                30);
        EditAnalytics.reportPreviewClick();
    }

    /**
     * Progress updates are stopped before the bitmaps are read, and the bitmaps are stored before
     * saveAndExit persists playerInfo.
     */
    private void prepareSave() {
        if (playerInfo.introOutroInfo != null) {
            IntroOutroTemplateContainer container = getPlayer().getIntroAndOutroContainer();
            container.stopProgressUpdates();

            if (playerInfo.introOutroInfo.introInfo != null) {
                playerInfo.introOutroInfo.introInfo.renderedBitmap = container.getIntroBitmap();
            }
            if (playerInfo.introOutroInfo.outroInfo != null) {
                playerInfo.introOutroInfo.outroInfo.renderedBitmap = container.getOutroBitmap();
            }
        }

        saveAndExit();
    }

    /**
     * Reports each chosen clip and saves. The label is the template id, or "user_defined" for a
     * clip without one, plus the orientation; for example template "t1" in portrait reports
     * "t1_vertical".
     */
    private void saveAndExit() {
        if (playerInfo.introOutroInfo != null) {
            EditData.EditOverlayConfig intro = playerInfo.introOutroInfo.introInfo;
            EditData.EditOverlayConfig outro = playerInfo.introOutroInfo.outroInfo;

            if (intro != null || outro != null) {
                StringBuilder sb = new StringBuilder();
                if (intro != null) {
                    if (TextUtils.isEmpty(intro.templateId)) {
                        sb.append("user_defined");
                    } else {
                        sb.append(intro.templateId);
                    }
                    sb.append("_").append(vertical ? "vertical" : "horizontal");
                    EditAnalytics.reportIntroTemplate(sb.toString());
                }
                // Resets the builder so the outro label does not start with the intro label.
                sb.delete(0, sb.length());
                if (outro != null) {
                    if (TextUtils.isEmpty(outro.templateId)) {
                        sb.append("user_defined");
                    } else {
                        sb.append(outro.templateId);
                    }
                    sb.append("_").append(vertical ? "vertical" : "horizontal");
                    EditAnalytics.reportOutroTemplate(sb.toString());
                }
            } else {
                // A holder with neither clip is dropped, so the saved EditData carries no empty
                // intro/outro info.
                playerInfo.introOutroInfo = null;
            }
        }

        EditProjectManager.saveEditData(playerInfo);
        finish();
    }

    /**
     * Compares the working data with what EditProjectManager returns now.
     */
    @Override
    protected boolean hasChanged() {
        EditData.IntroOutroInfo defaultInfo = EditProjectManager.getEditData().introOutroInfo;
        EditData.IntroOutroInfo currentInfo = playerInfo.introOutroInfo;

        if (defaultInfo == null) {
            // With nothing stored, only a holder with at least one clip counts as a change; an
            // empty holder does not.
            return (currentInfo != null) && ((currentInfo.introInfo != null) || (currentInfo.outroInfo != null));
        } else {
            return isClipChanged(defaultInfo.introInfo, currentInfo.introInfo)
                    || isClipChanged(defaultInfo.outroInfo, currentInfo.outroInfo);
        }
    }

    /**
     * Clips differ when one side is null, when their types differ, or by type-specific content:
     * track lists for template clips, image path and bitmap content for picture clips.
     */
    private boolean isClipChanged(EditData.EditOverlayConfig defaultClip, EditData.EditOverlayConfig currentClip) {
        if (defaultClip == null) {
            return (currentClip != null);
        }
        if (currentClip == null) {
            return true;
        }
        // 4369: template clip, 4386: picture clip
        if (defaultClip.type == 4369
                && currentClip.type == 4369) {
            return isTemplateListChanged(defaultClip.overlayA, currentClip.overlayA)
                    || isTemplateListChanged(defaultClip.overlayB, currentClip.overlayB);
        } else if (defaultClip.type == 4386
                && currentClip.type == 4386) {
            if (!TextUtils.equals(defaultClip.imagePath, currentClip.imagePath)) {
                return true;
            }
            Bitmap defaultBitmap = defaultClip.imageBitmap;
            Bitmap currentBitmap = currentClip.imageBitmap;
            if (defaultBitmap == null) {
                return (currentBitmap != null);
            }
            if (currentBitmap == null) {
                return true;
            }
            // A recycled bitmap cannot be compared with sameAs, so the pictures are then treated
            // as unchanged.
            if (defaultBitmap.isRecycled() || currentBitmap.isRecycled()) {
                return false;
            }
            return !defaultBitmap.sameAs(currentBitmap);
        }
        return true;
    }

    /**
     * Two null lists are equal; otherwise lists differ when only one is null, the sizes differ, or
     * any element at the same index is not equal by equals.
     */
    private boolean isTemplateListChanged(List<IntroOutroTrack> tracks1,
                                          List<IntroOutroTrack> tracks2) {
        if (tracks1 == null && tracks2 == null) {
            return false;
        }
        if (tracks1 == null || tracks2 == null) {
            return true;
        }
        if (tracks1.size() != tracks2.size()) {
            return true;
        }
        for (int i = 0; i < tracks1.size(); i++) {
            IntroOutroTrack t1 = tracks1.get(i);
            IntroOutroTrack t2 = tracks2.get(i);
            if (!t1.equals(t2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks focus on each ACTION_DOWN before normal dispatch, so the touch still reaches its
     * target after the keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboardIfOutside(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hides the soft keyboard only when an EditText has focus and the touch lands outside it.
     */
    private void hideKeyboardIfOutside(MotionEvent ev) {
        View focusedView = getCurrentFocus();
        if (focusedView != null && focusedView instanceof EditText) {
            if (!isTouchInside(ev, focusedView)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Hit-tests raw screen coordinates against the view's window position. A band of scrollSlop
     * pixels at the right edge counts as outside.
     */
    private boolean isTouchInside(MotionEvent ev, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        // Ten density-independent pixels rounded to whole pixels. For example density 2.0 gives
        // (int)(20.5) = 20.
        int scrollSlop = (int) (10 * getResources().getDisplayMetrics().density + 0.5);
        return !(ev.getRawX() < left)
                && !(ev.getRawX() > (right - scrollSlop))
                && !(ev.getRawY() < top)
                && !(ev.getRawY() > bottom);
    }

    /**
     * Returns the shared container to read-only mode and detaches this screen's template lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (templateContainer != null) {
            templateContainer.setDisplayMode(IntroOutroTemplateContainer.DisplayMode.READ_ONLY);
            templateContainer.setIntroTemplateInfoList(null);
            templateContainer.setOutroTemplateInfoList(null);
        }
    }

    /**
     * Serves the two prebuilt list views: position 0 is the intro list, any other position the
     * outro list.
     */
    private class IntroOutroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the same view instance each time and returns it as the page key, which
         * isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(introView);
                return introView;
            } else {
                container.addView(outroView);
                return outroView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public String getPageTitle() {
        return "添加片头片尾页面";
    }

    @Override
    protected int getThemeId() {
        return appstacks.message.R.style.Widget_AppCompat_Light_ActionBar_TabBar_Inverse;
    }

    @Override
    protected int getTitleStyleId() {
        return appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; CLEAR_TOP brings an
     * existing instance to the front and removes activities above it.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, AddIntroOrOutroActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
