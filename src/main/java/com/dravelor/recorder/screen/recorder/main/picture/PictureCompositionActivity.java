/*
 * Lets the user stitch several chosen images vertically into one long image, trimming the overlap
 * at each seam between neighbouring images. onCreate decodes the images downsampled on a
 * background thread, then setupRecycler hands the shared ImageItem list to a LongImageRecyclerView
 * with two adapters: one shows each image under a range slider, the other shows scissors, reset
 * and cancel controls per seam. Clicks on those controls go through AdjustClickListener, which
 * moves each item's crop bounds between "current" (in progress) and "saved" (committed) values in
 * view pixels; showAdjust closes any other open seam first, tracked by adjustingIndex. Saving maps
 * the saved bounds back to file pixels and runs ImageStitcher on a worker thread, then opens the
 * result in the picker.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.device.storage.StorageUtils;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.config.attach.AttachReporter;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.picture.picker.PickerLauncher;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.ImageStitcher;
import com.dravelor.recorder.screen.recorder.main.picture.stitch.SeamMatcher;
import com.dravelor.recorder.screen.recorder.main.picture.ui.LongImageRecyclerView;
import com.dravelor.recorder.screen.recorder.main.picture.ui.RangeSeekBar;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureCompositionActivity extends BaseActivity {
    /**
     * Log tag for every debug line in this class.
     */
    public static String TAG = "PicComposite";

    @Override
    public String getPageName() {
        // Fixed page identifier returned to the base activity.
        return "picComposeActivity";
    }

    /**
     * loadingView is shown while decoding and again while saving; saveButton is disabled for the
     * length of a save and re-enabled only when stitching returns an empty path.
     */
    private View containerView, loadingView, saveButton;
    /**
     * Value of the "from" extra; only "pictureList" changes behaviour, adding a broadcast after a
     * successful save.
     */
    private String fromPage;
    private LongImageRecyclerView recyclerView;
    /**
     * Returned by setAdapters; most state changes are pushed through its notify calls, which
     * rebind the rows.
     */
    private LongImageRecyclerView.LongImageAdapter editAdapter;
    private SnitchAdapter snitchAdapter;
    private FloatingGuide guideView;
    /**
     * Fallback inset for a failed seam match: each side of the seam is pulled this many pixels
     * inward.
     */
    static final int PAD_PX = RangeSeekBar.dpToPx(16);
    /**
     * Smallest visible height that alignSeam will leave on either image when it moves a bound.
     */
    static final int MIN_GAP_PX = RangeSeekBar.dpToPx(30);

    /**
     * Filled on the background thread in onCreate and read only from the UI runnable posted after
     * the loop. It holds only images that decoded and are taller than 30dp.
     */
    private List<ImageItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final ArrayList<String> imagePaths = intent.getStringArrayListExtra("extra_image_paths");
        // A missing extra means there is nothing to stitch, so the screen closes before any layout
        // is built.
        if (null == imagePaths) {
            finish();
            return;
        }
        fromPage = intent.getStringExtra("from");
        setContentView(R.layout.durec_picture_stitch);
        initViews();
        containerView = findViewById(R.id.durec_picture_snitch_container);
        loadingView = findViewById(R.id.durec_picture_snitch_loading);
        ThreadUtils.runInBackground(new Runnable() {
                          @Override
                          public void run() {
                              final int minHeight = RangeSeekBar.dpToPx(30);
                              boolean hasTinyItem = false;
                              for (int i = 0; i < imagePaths.size(); i++) {
                                  final String imagePath = imagePaths.get(i);
                                  ImageItem item = new ImageItem();
                                  final BitmapFactory.Options opts = new BitmapFactory.Options();
                                  // downsample large bitmaps
                                  opts.inSampleSize = ImageUtils.computeSampleSize(ImageUtils.decodeBounds(imagePath), -1, ScreenUtils.getScreenHeight(PictureCompositionActivity.this) * ScreenUtils.getScreenHeight(PictureCompositionActivity.this));
                                  // computeSampleSize gets the decoded bounds and the screen
                                  // height squared (a 1920 px screen gives 3,686,400). The chosen
                                  // inSampleSize is kept on the item so saving can scale crop
                                  // bounds back to file pixels.
                                  item.bitmap = BitmapFactory.decodeFile(imagePath, opts);
                                  item.path = imagePath;
                                  item.sampleSize = opts.inSampleSize;
                                  // Failed decodes and images no taller than 30dp are left out of
                                  // items and raise the tiny-image toast. At density 3 the cutoff
                                  // is 90 px, so an 85 px strip is dropped.
                                  if (item.bitmap == null || item.bitmap.getHeight() <= minHeight) {
                                      hasTinyItem = true;
                                      continue;
                                  }
                                  items.add(item);
                              }
                              // Copied into a final local so the UI runnable can capture it.
                              final boolean tooTiny = hasTinyItem;
                              ThreadUtils.runOnUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // setupRecycler runs even when every image was
                                                    // dropped; finish() then closes the screen, and the
                                                    // toast still shows.
                                                    setupRecycler();
                                                    if (tooTiny) {
                                                        ToastUtils.show(R.string.durec_picture_stitch_img_too_tiny);
                                                    }
                                                    if (items.size() == 0) {
                                                        finish();
                                                    }
                                                }
                                            }
                            );
                        }
                    }
        );
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(R.string.durec_picture_snitch);
        View backView = findViewById(R.id.durec_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        saveButton = findViewById(R.id.durec_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start a parallel save.
                saveButton.setEnabled(false);
                reportSaveImage();
                final List<String> paths = new ArrayList<>();
                final List<Pair<Integer, Integer>> seamList = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    final ImageItem item = items.get(i);
                    paths.add(item.path);
                    // Crop bounds go from view pixels to file pixels: divide by scaleRatio to
                    // reach bitmap pixels, then multiply by sampleSize. With savedTopY 100,
                    // scaleRatio 2.0 and sampleSize 2, cutTopY is 100.
                    int cutTopY = Math.round(item.savedTopY * item.sampleSize / item.scaleRatio);
                    int cutBottomY = Math.round(item.savedBottomY * item.sampleSize / item.scaleRatio);
                    // A viewHeight of 0 means the row was never measured, so savedBottomY is still
                    // 0; the whole bitmap height is used instead. A 1000 px bitmap at sample size
                    // 2 with the default scaleRatio of 1 gives 2000.
                    if (item.viewHeight == 0) {
                        cutBottomY = (int) (item.bitmap.getHeight() * item.sampleSize / item.scaleRatio);
                    }
                    Logger.debug(TAG, "Pic:" + i + ", Top:" + cutTopY + ", Bottom" + cutBottomY);
                    seamList.add(new Pair<>(cutTopY, cutBottomY));
                }

                String saveDir = StorageUtils.StoragePaths.getImageDir();
                // Without an image directory the click ends here.
                if (saveDir == null) {
                    ToastUtils.showWithContext(PictureCompositionActivity.this, appstacks.message.R.style.Widget_AppCompat_ActionBar_TabView);
                    return;
                }
                // Output name is the local time stamp plus a fixed suffix, placed in the image
                // directory.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
                String savePath = saveDir + File.separator + timeStamp + "_rmedited.png";
                // Both settings go on the shared imageSaver before the worker thread calls stitch.
                imageSaver.setSpacing(20);
                imageSaver.setOutputPath(savePath);
                loadingView.setVisibility(View.VISIBLE);
                // Stitching runs on its own named thread so the UI stays responsive while files
                // are read and written.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String saveUrl = null;
                        try {
                            // stitch reads the original files with the file-pixel seams; its
                            // returned path decides the outcome below. The attach copies then
                            // carry three attach entries from the sources to the result, grouped
                            // between beginEdit and commitEdit.
                            saveUrl = imageSaver.stitch(paths, seamList);
                            AttachReporter.beginEdit();
                            AttachReporter.copyAttach(paths, saveUrl, "attach_classname_");
                            AttachReporter.copyAttach(paths, saveUrl, "attach_pkgname_");
                            AttachReporter.copyAttach(paths, saveUrl, "attach_appname_");
                            AttachReporter.commitEdit();
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            ThreadUtils.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showLong(R.string.durec_picture_stitch_oom_error);
                                    finish();
                                }
                            });
                            reportSaveFail();
                            return;

                        }
                        final String resultPath = saveUrl;
                        ThreadUtils.runOnUi(new Runnable() {
                                           @Override
                                           public void run() {
                                               // An empty result keeps the screen open, hides the
                                               // loading view and re-enables save so the user can
                                               // retry.
                                               if (TextUtils.isEmpty(resultPath)) {
                                                   reportSaveFail();
                                                   ToastUtils.showLong(R.string.durec_picture_save_fail);
                                                   loadingView.setVisibility(View.INVISIBLE);
                                                   saveButton.setEnabled(true);
                                               } else {
                                                   reportSaveSuccess();
                                                   ToastUtils.show(R.string.durec_picture_save_success);
                                                   ArrayList<String> saveUrlLis = new ArrayList<String>();
                                                   saveUrlLis.add(resultPath);
                                                   // On success the new image opens in the picker as a
                                                   // one-item list before this screen finishes.
                                                   PickerLauncher.create().setImagePaths(saveUrlLis).setCurrentPosition(0).setFrom("pictureEdit").start(PictureCompositionActivity.this);
                                                   finish();
                                                   // let the picture list reset its button state
                                                   if (TextUtils.equals(fromPage, "pictureList")) {
                                                       LocalBroadcastManager.getInstance(PictureCompositionActivity.this).sendBroadcast(new Intent("com.dravelor.recorder.screen.recorder.action.CLEAR_BTN_STATE"));
                                                   }
                                                   // Hands the saved path to the recording manager
                                                   // after the picker has been started.
                                                   LiveRecordingManager.onMediaSaved(getApplicationContext(), resultPath, false);
                                               }
                                           }
                                       }
                        );
                    }
                }, "Pic Composition").start();
            }
        });
    }

    private void setupRecycler() {
        // Swaps the loading view for the editor once decoding has finished.
        loadingView.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);
        recyclerView = (LongImageRecyclerView) findViewById(R.id.durec_picture_stitch_recycler);
        // The guide is shown once per install, on the first frame after the rows are laid out.
        if (AppSettings.isStitchGuideNeeded()) {
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the listener runs only once, even on the early returns
                    // below.
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        View holderView = lm.findViewByPosition(0);
                        // With no first row laid out the guide is skipped and the flag stays set,
                        // so it is tried again next time.
                        if (holderView == null) {
                            return true;
                        }
                        // The guide points at the first scissors control found inside the first
                        // row.
                        View anchorView = holderView.findViewById(R.id.durec_stitch_scissors1);
                        Rect visibleRect = new Rect();
                        Rect globalVisRect = new Rect();
                        holderView.getLocalVisibleRect(visibleRect);
                        holderView.getGlobalVisibleRect(globalVisRect);
                        // Scrolls the hidden part of the row plus the anchor height into view. A
                        // 2000 px row with visible bottom 1500 and a 48 px anchor scrolls 548 px.
                        int dy = holderView.getHeight() - visibleRect.bottom + anchorView.getHeight();
                        recyclerView.scrollBy(0, dy);
                        guideView = new FloatingGuide(PictureCompositionActivity.this);
                        FloatingGuide.GuideItem gi = new FloatingGuide.GuideItem.GuideItemBuilder()
                                .setText(getString(R.string.durec_stitch_picture_guidance))
                                .setGravity(Gravity.TOP)
                                .setAnchorView(anchorView)
                                .build();
                        guideView.addGuideItem(gi);
                        guideView.show();
                        // Cleared only after the guide has actually been shown.
                        AppSettings.setStitchGuideNeeded(false);
                    } catch (ClassCastException e) {
                        return true;
                    }
                    // Returning true lets the frame draw.
                    return true;
                }
            });
        }
        snitchAdapter = new SnitchAdapter();
        // Both adapters read the same items list, so an item change shows in its image row and its
        // seam row.
        editAdapter = recyclerView.setAdapters(snitchAdapter, new EditAdapter(), items);
        editAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super; the guide is dismissed so it does not sit over the exit dialog.
        if (guideView != null) {
            guideView.dismiss();
        }
        showExitDialog();
    }

    /**
     * Exit confirmation: the positive button reports the cancel and closes the screen, the
     * negative one only dismisses, and touching outside also dismisses.
     */
    private void showExitDialog() {
        final CustomDialog dialog = new CustomDialog(PictureCompositionActivity.this);
        dialog.setTitleVisible(false);
        dialog.setCloseButtonVisible(false);
        View view = LayoutInflater.from(PictureCompositionActivity.this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView emojiIcon = (ImageView) view.findViewById(R.id.emoji_icon);
        emojiIcon.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        View emojiTitle = view.findViewById(R.id.emoji_title);
        emojiTitle.setVisibility(View.GONE);
        TextView emojiInfo = (TextView) view.findViewById(R.id.emoji_message);
        emojiInfo.setText(R.string.durec_picture_edit_prompt);
        dialog.setCustomView(view);
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                reportStitchCancel();
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Entry point. It refuses to open, showing a toast, when total storage reads 0 or less than 20
     * MB is free.
     */
    public static void start(Context context, ArrayList<String> selectImgs, String fromPage) {
        long totalStorage = StorageUtils.getTotalSpace();
        long freeStorage = StorageUtils.getFreeSpace();
        if (totalStorage == 0 || freeStorage < 20971520) { // needs storage with at least 20 MB free
            ToastUtils.show(appstacks.message.R.style.Widget_AppCompat_ActionBar_TabView);
            return;
        }
        Intent intent = new Intent(context, PictureCompositionActivity.class);
        intent.putExtra("extra_image_paths", selectImgs);
        // The "from" extra is added only when non-empty, so onCreate sees null otherwise.
        if (!TextUtils.isEmpty(fromPage)) {
            intent.putExtra("from", fromPage);
        }
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP clears activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Views of one image row: the slider, the image and the frame around it.
     */
    class SnitchViewHolder extends LongImageRecyclerView.ItemHolder {
        RangeSeekBar seekBar;
        ImageView imageView;
        View frameView;

        SnitchViewHolder(View view) {
            super(view);
            seekBar = (RangeSeekBar) view.findViewById(R.id.snitch_rangeseekbar);
            imageView = (ImageView) view.findViewById(R.id.snitch_imageview);
            frameView = view.findViewById(R.id.snitch_imageview_frame);
        }
    }

    /**
     * Image rows, one per item.
     */
    class SnitchAdapter extends LongImageRecyclerView.ItemAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void onBindHolder(LongImageRecyclerView.ItemHolder holder, int position) {
            bindSnitchHolder((SnitchViewHolder) holder, position);
        }

        @Override
        public LongImageRecyclerView.ItemHolder onCreateHolder(ViewGroup parent, int viewType) {
            return createSnitchHolder(parent, viewType);
        }

        public SnitchViewHolder createSnitchHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_snitch_item, parent, false);
            return new SnitchViewHolder(holderView);
        }

        /**
         * All y values are view pixels of the uncropped image view, while the slider works
         * relative to savedTopY. The listener is replaced on every bind, so it always writes to
         * the item now at this position.
         */
        public void bindSnitchHolder(SnitchViewHolder holder, final int position) {
            final ImageItem item = items.get(position);
            final RangeSeekBar seekBar = holder.seekBar;
            seekBar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {

                @Override
                public void onTrackingChanged(boolean isLeft, boolean isMoving) {
                    if (!isMoving) {
                        reportLineMove();
                    }
                }

                @Override
                public void onTopValueChanged(RangeSeekBar rangeSeekBar, int progress, boolean fromUser) {
                    // Slider progress becomes an absolute position: savedTopY 100 and progress 50
                    // give currentTopY 150.
                    item.currentTopY = progress + item.savedTopY;
                }

                @Override
                public void onBottomValueChanged(RangeSeekBar rangeSeekBar, int progress, boolean fromUser) {
                    // The bottom value is also offset by savedTopY, because both slider values
                    // share the same origin.
                    item.currentBottomY = progress + item.savedTopY;
                }
            });
            // Slider range is the committed visible height; before the first measurement both
            // bounds are 0.
            seekBar.setScopeHeight(item.savedBottomY - item.savedTopY);
            seekBar.setSliderValues(item.currentTopY - item.savedTopY, item.currentBottomY - item.savedTopY);
            updateSeekEnable(seekBar, position);
            setItemFrame(holder.frameView, position);
            setItemMargin(seekBar, position);
            final ImageView imageView = holder.imageView;
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(item.bitmap);
            // Width and height are both known only after the posted measurement below has run.
            boolean hasSavedFrame = item.viewWidth != 0 && item.viewHeight != 0;
            if (hasSavedFrame) {
                ViewGroup.MarginLayoutParams ivLp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // Negative margins crop the image to the saved range. With viewHeight 1000,
                // savedTopY 100 and savedBottomY 800, the margins are -100 and -200, leaving 700
                // px visible to match the slider range.
                ivLp.topMargin = -item.savedTopY;
                ivLp.bottomMargin = -(item.viewHeight - item.savedBottomY);
                Logger.debug(TAG, "position:" + position);
                Logger.debug(TAG, "ivLp.topMargin:" + ivLp.topMargin);
                Logger.debug(TAG, "ivLp.bottomMargin:" + ivLp.bottomMargin);
                imageView.setLayoutParams(ivLp);
            } else {
                // Posted so it runs after layout, when the image view has its real size.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        item.viewWidth = imageView.getWidth();
                        item.viewHeight = imageView.getHeight();
                        // Ratio of view width to bitmap width: a 540 px wide bitmap in a 1080 px
                        // wide view gives 2.0.
                        item.scaleRatio = 1.0f * item.viewWidth / item.bitmap.getWidth();
                        // The uncropped full height becomes both the current and the saved bottom.
                        item.currentBottomY = item.viewHeight;
                        item.savedBottomY = item.viewHeight;
                        Logger.debug(TAG, "position:" + position);
                        Logger.debug(TAG, "scaleRatio:" + item.scaleRatio);
                        Logger.debug(TAG, "savedBottomY:" + item.savedBottomY);
                    }
                });
            }
        }

        /**
         * A seam is open while the upper item's adjustState is 1. An item's top slider follows the
         * previous item's state and its bottom slider follows its own. First and last rows turn
         * both sliders on or off together.
         */
        private void updateSeekEnable(RangeSeekBar seekBar, int position) {
            ImageItem item = items.get(position);
            ImageItem prevItem = null;
            int prevPos = position - 1;
            if (prevPos >= 0) {
                prevItem = items.get(prevPos);
            }
            // The first row has no previous item, so both sliders follow its own state; with a
            // single item this branch is taken.
            if (position == 0) {
                if (item.adjustState == 1) {
                    seekBar.setTopSliderEnable(true);
                    seekBar.setBottomSliderEnable(true);
                } else {
                    seekBar.setTopSliderEnable(false);
                    seekBar.setBottomSliderEnable(false);
                }
            } else if (position == items.size() - 1) {
                if (prevItem != null && prevItem.adjustState == 1) {
                    seekBar.setTopSliderEnable(true);
                    seekBar.setBottomSliderEnable(true);
                } else {
                    seekBar.setTopSliderEnable(false);
                    seekBar.setBottomSliderEnable(false);
                }
            } else {
                if (item.adjustState == 1) {
                    seekBar.setBottomSliderEnable(true);
                } else {
                    seekBar.setBottomSliderEnable(false);
                }
                if (prevItem != null && prevItem.adjustState == 1) {
                    seekBar.setTopSliderEnable(true);
                } else {
                    seekBar.setTopSliderEnable(false);
                }
            }
        }

        /**
         * The frame drawable depends only on position; a single image gets the top frame.
         */
        private void setItemFrame(View frameView, int position) {
            if (position == 0) {
                frameView.setBackgroundResource(R.drawable.durec_stitch_item_top_frame);
            } else if (position == items.size() - 1) {
                frameView.setBackgroundResource(R.drawable.durec_stitch_item_bottom_frame);
            } else {
                frameView.setBackgroundResource(R.drawable.durec_stitch_item_middle_frame);
            }
        }

        /**
         * Lazily set to 2dp on first use and reused for every row.
         */
        private int marginPx = 0;

        /**
         * Called with the row's seek bar. The first row gets a top margin, the last a bottom
         * margin, and middle rows none, so stacked rows meet without gaps.
         */
        private void setItemMargin(View frameView, int position) {
            if (marginPx == 0) {
                marginPx = RangeSeekBar.dpToPx(2);
            }
            if (position == 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameView.getLayoutParams();
                lp.bottomMargin = 0;
                lp.topMargin = marginPx;
                frameView.setLayoutParams(lp);
            } else if (position == items.size() - 1) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameView.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = marginPx;
                frameView.setLayoutParams(lp);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) frameView.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                frameView.setLayoutParams(lp);
            }
        }
    }

    /**
     * The fields are filled by createEditHolder, not by the constructor.
     */
    class EditViewHolder extends LongImageRecyclerView.ItemHolder {
        View scissors1Container, scissors2Container;
        View scissors1Button, scissors2Button, cancelButton, resetButton;

        EditViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Seam controls; the row at position i acts on the seam between items i and i + 1.
     */
    class EditAdapter extends LongImageRecyclerView.ItemAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public void onBindHolder(LongImageRecyclerView.ItemHolder holder, int position) {
            bindEditHolder((EditViewHolder) holder, position);
        }

        @Override
        public LongImageRecyclerView.ItemHolder onCreateHolder(ViewGroup parent, int viewType) {
            return createEditHolder(parent, viewType);
        }

        public EditViewHolder createEditHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_longimage_middle_item, parent, false);
            EditViewHolder holder = new EditViewHolder(holderView);
            holder.scissors1Container = holderView.findViewById(R.id.durec_stitch_scissors1_container);
            holder.scissors1Button = holderView.findViewById(R.id.durec_stitch_scissors1);
            holder.resetButton = holderView.findViewById(R.id.durec_stitch_reset);
            holder.scissors2Container = holderView.findViewById(R.id.durec_stitch_scissors2_container);
            holder.scissors2Button = holderView.findViewById(R.id.durec_stitch_scissors2);
            holder.cancelButton = holderView.findViewById(R.id.durec_stitch_cancel);
            return holder;
        }

        /**
         * A fresh listener is attached on every bind; it reads the holder's index at click time.
         * In state 0 the first scissors group shows, with reset only after a committed cut. In
         * state 1 the second group shows.
         */
        public void bindEditHolder(EditViewHolder holder, final int position) {
            AdjustClickListener listener = new AdjustClickListener(holder);
            holder.scissors1Button.setOnClickListener(listener);
            holder.resetButton.setOnClickListener(listener);
            holder.scissors2Button.setOnClickListener(listener);
            holder.cancelButton.setOnClickListener(listener);
            ImageItem item = items.get(position);
            if (item.adjustState == 0) {
                holder.scissors1Container.setVisibility(View.VISIBLE);
                holder.scissors2Container.setVisibility(View.INVISIBLE);
                if (item.adjusted) {
                    holder.resetButton.setVisibility(View.VISIBLE);
                } else {
                    holder.resetButton.setVisibility(View.INVISIBLE);
                }
            } else if (item.adjustState == 1) {
                holder.scissors1Container.setVisibility(View.INVISIBLE);
                holder.scissors2Container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One instance per bound seam row, routing each button to the matching adjust step.
     */
    class AdjustClickListener implements View.OnClickListener {
        EditViewHolder viewHolder;

        AdjustClickListener(EditViewHolder holder) {
            viewHolder = holder;
        }

        @Override
        public void onClick(View view) {
            // Each button is told apart by view id and logs its event before acting.
            int id = view.getId();
            if (id == R.id.durec_stitch_scissors1) {
                reportCutStart();
                showAdjust();
            } else if (id == R.id.durec_stitch_reset) {
                reportCutReset();
                resetAdjust();
            } else if (id == R.id.durec_stitch_scissors2) {
                reportCutFinish();
                saveAdjust();
            } else if (id == R.id.durec_stitch_cancel) {
                reportCutCancel();
                abandonAdjust();
            }
        }

        /**
         * Opens the seam below the clicked item for editing.
         */
        private void showAdjust() {
            int showId = viewHolder.getItemIndex();
            Logger.debug(TAG, "showAdjust:" + showId);
            // A stale or unbound holder index does nothing.
            if (showId < 0 || showId >= items.size()) {
                return;
            }
            // Only the newly clicked seam stays open; the previous one is reverted first.
            if (adjustingIndex >= 0 && showId < items.size() && showId != adjustingIndex) {
                abandonAdjustAt(adjustingIndex);
            }
            adjustingIndex = showId;
            final int showPosition = showId;
            ImageItem item = items.get(showPosition);
            item.adjustState = 1;
            // Only the first opening runs auto-alignment; later openings restore current values
            // from saved ones. Both paths read the item at showId + 1, so the seam needs a
            // following item.
            if (item.needAutoAlign) {
                item.needAutoAlign = false;
                alignSeam(showId);
            } else {
                resetAdjustFrames(showId);
            }
        }

        /**
         * The matcher compares the two downsampled bitmaps in the background. Its results are
         * bitmap pixels, converted to view pixels with each item's scaleRatio. A candidate is used
         * only inside the saved range and only if it leaves more than MIN_GAP_PX visible.
         */
        private void alignSeam(final int showId) {
            ImageItem item1 = items.get(showId);
            ImageItem item2 = items.get(showId + 1);
            Bitmap b1 = item1.bitmap;
            Bitmap b2 = item2.bitmap;
            ThreadUtils.runInBackground(bitmapSeamMatcher.createMatchTask(b1, b2, new SeamMatcher.Callback() {

                @Override
                public void onSuccess(SeamMatcher.Result resultPair) {
                    Logger.debug(TAG, "onSuccess:" + resultPair.firstBottomY + "/" + resultPair.secondTopY);
                    ImageItem item = items.get(showId);
                    // With firstBottomY 400 and scaleRatio 2.0, bottomY is 800. With savedTopY 0
                    // and savedBottomY 1000 it is accepted, since 800 ≤ 1000 and 800 is above the
                    // gap.
                    int bottomY = Math.round(resultPair.firstBottomY * item.scaleRatio);
                    if (bottomY <= item.savedBottomY && (bottomY - item.savedTopY) > MIN_GAP_PX) {
                        item.currentBottomY = bottomY;
                    }
                    ImageItem upperItem = items.get(showId + 1);
                    // upperItem is the item at showId + 1. Its top moves down only if at least
                    // MIN_GAP_PX would stay above its saved bottom.
                    int topY = Math.round(resultPair.secondTopY * upperItem.scaleRatio);
                    if (topY >= upperItem.savedTopY && (upperItem.savedBottomY - topY) > MIN_GAP_PX) {
                        upperItem.currentTopY = topY;
                    }
                    Logger.debug(TAG, "currentBottomY:" + showId + "/" + item.currentBottomY);
                    Logger.debug(TAG, "currentTopY:" + (showId + 1) + "/" + upperItem.currentTopY);
                    // Rebinding pushes the new current values into both rows' sliders.
                    editAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail() {
                    Logger.debug(TAG, "onFail");
                    ImageItem item = items.get(showId);
                    // Without a match each side is pulled in by PAD_PX from its saved edge. At
                    // density 3 that is 48 px, so savedBottomY 1000 becomes 952.
                    int bottomY = item.savedBottomY - PAD_PX;
                    if (bottomY <= item.savedBottomY && (bottomY - item.savedTopY) > MIN_GAP_PX) {
                        item.currentBottomY = bottomY;
                    }
                    ImageItem upperItem = items.get(showId + 1);
                    int topY = upperItem.savedTopY + PAD_PX;
                    if (topY >= upperItem.savedTopY && (upperItem.savedBottomY - topY) > MIN_GAP_PX) {
                        upperItem.currentTopY = topY;
                    }
                    editAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {
                    Logger.debug(TAG, "onCancel");
                    // A cancelled match changes no bounds and only refreshes the rows.
                    editAdapter.notifyDataSetChanged();
                }
            }));
        }

        /**
         * Discards in-progress values on both sides of the seam, returning the sliders to the
         * committed crop.
         */
        private void resetAdjustFrames(int showId) {
            ImageItem item = items.get(showId);
            item.currentTopY = item.savedTopY;
            item.currentBottomY = item.savedBottomY;
            ImageItem upperItem = items.get(showId + 1);
            upperItem.currentTopY = upperItem.savedTopY;
            upperItem.currentBottomY = upperItem.savedBottomY;
            editAdapter.notifyDataSetChanged();
        }

        /**
         * Commits the current values on both sides of the seam to saved. The next bind crops the
         * images to the new range with negative margins and shrinks each slider range. adjusted
         * makes reset visible.
         */
        private void saveAdjust() {
            int middleId = viewHolder.getItemIndex();
            int lowerId = middleId + 1;
            Logger.debug(TAG, "saveAdjust:" + middleId);
            if (middleId >= 0 && middleId <= items.size() - 1) {
                ImageItem item = items.get(middleId);
                item.adjustState = 0;
                item.savedTopY = item.currentTopY;
                item.savedBottomY = item.currentBottomY;
                item.adjusted = true;
                editAdapter.notifyItemChanged(middleId);
            }
            if (lowerId >= 0 && lowerId <= items.size() - 1) {
                ImageItem item = items.get(lowerId);
                item.savedTopY = item.currentTopY;
                item.savedBottomY = item.currentBottomY;
                editAdapter.notifyItemChanged(lowerId);
            }
        }

        /**
         * Reverts the seam of the clicked row.
         */
        private void abandonAdjust() {
            int abandon = viewHolder.getItemIndex();
            abandonAdjustAt(abandon);
        }

        /**
         * Restores current values from saved and clears adjustState. Range checks make an
         * out-of-range side, such as -1 or one past the last item, a no-op.
         */
        private void abandonAdjustAt(int abandon) {
            Logger.debug(TAG, "abandonAdjust:" + abandon);
            if (abandon >= 0 && abandon <= items.size() - 1) {
                ImageItem item = items.get(abandon);
                item.adjustState = 0;
                item.currentTopY = item.savedTopY;
                item.currentBottomY = item.savedBottomY;
                editAdapter.notifyItemChanged(abandon);
            }
            int bottom = abandon + 1;
            if (bottom >= 0 && bottom <= items.size() - 1) {
                ImageItem bitem = items.get(bottom);
                bitem.currentTopY = bitem.savedTopY;
                bitem.currentBottomY = bitem.savedBottomY;
                editAdapter.notifyItemChanged(bottom);
            }
        }

        /**
         * Undoes a committed cut by restoring the full range 0 to viewHeight on both items. This
         * also discards any crop another seam set on those items. An open seam elsewhere is
         * reverted first and adjustingIndex is cleared.
         */
        private void resetAdjust() {
            int resetId = viewHolder.getItemIndex();
            int upperId = resetId + 1;
            if (adjustingIndex >= 0 && resetId < items.size() && resetId != adjustingIndex) {
                abandonAdjustAt(adjustingIndex);
                adjustingIndex = -1;
            }
            if (resetId >= 0 && resetId <= items.size() - 1) {
                ImageItem item = items.get(resetId);
                item.adjustState = 0;
                item.savedTopY = 0;
                item.savedBottomY = item.viewHeight;
                item.adjusted = false;
                editAdapter.notifyItemChanged(resetId);
            }
            if (upperId >= 0 && upperId <= items.size() - 1) {
                ImageItem item = items.get(upperId);
                item.savedTopY = 0;
                item.savedBottomY = item.viewHeight;
                editAdapter.notifyItemChanged(upperId);
            }
        }
    }

    /**
     * Per-image state shared by the image rows, the seam rows and saving. All y values are view
     * pixels.
     */
    private class ImageItem {
        /**
         * Original file path handed to the stitcher.
         */
        String path;
        /**
         * Downsampled decode, shown in the row and fed to the seam matcher.
         */
        Bitmap bitmap;
        /**
         * The inSampleSize used to decode the bitmap; 1 means full resolution.
         */
        int sampleSize = 1;
        /**
         * Auto-alignment runs only on the first opening of the seam below this item.
         */
        boolean needAutoAlign = true;
        /**
         * Committed visible range. savedBottomY stays 0 until the row is measured.
         */
        int savedTopY = 0;
        int savedBottomY = 0;
        /**
         * In-progress bounds set by the sliders and by alignment; copied into saved on save and
         * reset from saved on cancel.
         */
        int currentTopY = 0;
        int currentBottomY = 0;
        /**
         * View width divided by bitmap width; 1 until the row is measured.
         */
        private float scaleRatio = 1.0f;
        // 0: idle, 1: adjusting the seam below this item
        int adjustState = 0;
        /**
         * Measured size of the uncropped image view; 0 until measured.
         */
        int viewHeight = 0;
        int viewWidth = 0;
        /**
         * True once a cut on the seam below has been committed; shows the reset button.
         */
        boolean adjusted = false;
    }

    /**
     * Index of the seam last opened, or -1 for none.
     */
    private int adjustingIndex = -1;
    /**
     * One matcher and one stitcher serve the whole screen.
     */
    private SeamMatcher bitmapSeamMatcher = new SeamMatcher();
    private ImageStitcher imageSaver = new ImageStitcher();


    /**
     * Each report method sends one event with the same first and third arguments and its own
     * action name.
     */
    private void reportLineMove() {
        EventReporter.report("image_edit", "line_move", "stitch");
    }

    private void reportCutStart() {
        EventReporter.report("image_edit", "cut_start", "stitch");
    }

    private void reportCutFinish() {
        EventReporter.report("image_edit", "cut_finish", "stitch");
    }

    private void reportCutCancel() {
        EventReporter.report("image_edit", "cut_cancel", "stitch");
    }

    private void reportCutReset() {
        EventReporter.report("image_edit", "cut_reset", "stitch");
    }

    private void reportStitchCancel() {
        EventReporter.report("image_edit", "stitch_cancel", "stitch");
    }

    private void reportSaveImage() {
        EventReporter.report("image_edit", "save_image", "stitch");
    }

    private void reportSaveSuccess() {
        EventReporter.report("image_edit", "save_image_success", "stitch");
    }

    private void reportSaveFail() {
        EventReporter.report("image_edit", "save_image_fail", "stitch");
    }

}
