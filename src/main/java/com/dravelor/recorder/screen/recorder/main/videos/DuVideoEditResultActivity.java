/*
 * Shows the result of an edit, either a video (type 0) or a GIF (type 4), at a path passed in
 * through start, with a thumbnail, a duration and a row of apps that can receive the file.
 * onCreate reads and checks the extras, then builds the views. Video metadata and the share-target
 * query run on a background thread and post their results back to the UI thread. Tapping a share
 * target hands the file to that app, records the share time and closes the page. Three flags
 * decide whether a rating prompt appears on resume or on destroy, and a local broadcast receiver
 * closes the page when the shown file is removed elsewhere.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galmenix.android.view.ad.InterstitialManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareHelper;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareStats;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareTarget;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.picture.picker.PickerLauncher;
import com.dravelor.recorder.screen.recorder.main.scene.manager.SceneManager;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display video edit result
 */
public class DuVideoEditResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; the type extra uses the literal "type" in both start and loadIntentData,
     * so the two must stay in step.
     */
    private static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private static final String EXTRA_WATERMARK = "extra_watermark";
    private String videoPath;
    private boolean watermark;
    /**
     * 0 means video and 4 means GIF; any other value sets no result text, no thumbnail, no click
     * handlers and no MIME type for the share query.
     */
    private int resultType;
    private ImageView thumbView;
    private TextView durationView;

    /**
     * Built lazily on the first tap of the more button, reused afterwards, and dismissed in
     * onDestroy.
     */
    private CustomDialog shareDialog;

    /**
     * Set when the play button is tapped for a video, and consumed by maybeShowRate on the next
     * onResume.
     */
    private boolean ratePending = false;
    /**
     * Set when a video is shared; tryRateOnExit turns it into a broadcast instead of a direct
     * prompt.
     */
    private boolean rateAfterShare = false;
    /**
     * Once true, neither maybeShowRate nor tryRateOnExit prompts again for this activity instance.
     */
    private boolean rateShown = false;

    public static void start(Context context, String videoPath, boolean watermark, int type) {
        Intent intent = new Intent(context, DuVideoEditResultActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_WATERMARK, watermark);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the intent check, so it happens even when the page closes at once for a
        // missing file.
        InterstitialManager.showAdResult();

        // Checked before setContentView, so a missing file closes the page without inflating the
        // layout or registering the receiver.
        if (!loadIntentData(this)) {
            finish();
            return;
        }

        setContentView(R.layout.durec_video_edit_result);
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO");
        filter.addAction("com.dravelor.recorder.screen.recorder.action.REMOVE_IMAGE");
        // Registered only after a successful load; onDestroy wraps the unregister in try/catch
        // because the early-finish path never registers it.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved.
    }

    /**
     * Returns false with a toast when the path is null, empty or names no existing file; fields
     * are assigned only on success.
     */
    private boolean loadIntentData(Context context) {
        Intent intent = getIntent();
        String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtils.showToast(context, R.string.durec_video_not_found);
            return false;
        }
        this.videoPath = videoPath;
        watermark = intent.getBooleanExtra(EXTRA_WATERMARK, false);
        resultType = intent.getIntExtra("type", 0);
        return true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Called from a worker thread in loadVideoThumb. The map holds at most two keys, "durationMs"
     * as a Long and "thumb" as a Bitmap, and is empty if the file can't be read.
     */
    private Map<String, Object> extractVideoInfo(String videoPath) {
        Map<String, Object> infoMap = new HashMap<>(2);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A missing duration makes extractMetadata return null, parseInt then throws
            // NumberFormatException and the catch leaves the map empty. For "12345" the value is
            // stored as 12345L, boxed as a Long, which matches the (Long) cast in loadVideoThumb.
            long duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            infoMap.put("durationMs", duration);
            // Time is in microseconds, so 0 asks for the first frame; the result may be null, and
            // the reader handles null.
            Bitmap bitmap = retriever.getFrameAtTime(0);
            infoMap.put("thumb", bitmap);
        } catch (RuntimeException e) {
            // Unreadable file: return whatever was gathered.
        } finally {
            // Released in finally so the retriever is freed on both success and failure; errors
            // from release itself are ignored.
            try {
                retriever.release();
            } catch (Exception e1) {
            }
        }
        return infoMap;
    }

    private void initViews() {
        initTitleBar();
        // Result text depends on type; only 4 and 0 set anything.
        if (resultType == 4) {
            ((TextView) findViewById(R.id.edit_result_text)).setText(R.string.durec_gif_saved);
        } else if (resultType == 0) {
            ((TextView) findViewById(R.id.edit_result_text)).setText(appstacks.message.R.style.Widget_AppCompat_Light_DropDownItem_Spinner);
        }
        thumbView = (ImageView) findViewById(R.id.video_thumb_view);
        durationView = (TextView) findViewById(R.id.video_duration);
        ImageView playBtn = (ImageView) findViewById(R.id.play_btn);
        // Video: the play button opens the file. GIF: the play button and duration are hidden and
        // the thumbnail itself becomes clickable.
        if (resultType == 0) {
            playBtn.setOnClickListener(this);
            loadVideoThumb();
        } else if (resultType == 4) {
            playBtn.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
            thumbView.setOnClickListener(this);
            loadGifThumb();
        }
        // Share targets load for every type, even when no thumbnail was set up.
        loadShareTargets();
    }

    private void initTitleBar() {
        final TextView titleText = (TextView) findViewById(R.id.durec_title);
        titleText.setText(appstacks.message.R.style.Theme_AppCompat);
        findViewById(R.id.durec_back).setOnClickListener(this);
    }

    private void loadVideoThumb(){
        // Decoding happens off the UI thread; views are touched only inside runOnUiThread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> videoInfo = extractVideoInfo(videoPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Object bitmapObj = videoInfo.get("thumb");
                        Bitmap thumbBitmap = (bitmapObj != null ? (Bitmap) bitmapObj : null);
                        Object durationMs = videoInfo.get("durationMs");
                        // A missing duration falls back to 0 and is formatted as such; a missing
                        // frame falls back to the placeholder drawable.
                        long duration = (durationMs != null ? (Long) durationMs : 0);

                        if (thumbBitmap != null) {
                            thumbView.setImageBitmap(thumbBitmap);
                        } else {
                            thumbView.setImageResource(R.drawable.durec_local_video_placeholder);
                        }
                        durationView.setText(TimeFormatter.formatDuration(duration));
                        // Only empties the map; the bitmap stays referenced by thumbView.
                        videoInfo.clear(); // Release resources
                    }
                });
            }
        });
    }

    private void loadGifThumb() {
        // DiskCacheStrategy.DATA caches the original file data on disk rather than a transformed
        // result.
        Glide.with(this).asGif().load(videoPath).diskCacheStrategy(DiskCacheStrategy.DATA).into(thumbView);
    }

    //load share item info
    private void loadShareTargets() {
        // The PackageManager query runs off the UI thread; the finishing/destroyed check keeps the
        // result from touching views after the page has closed.
        ThreadUtils.execute(() -> {
            final List<ShareTarget> shareTargets = queryShareTargets();
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed())
                    return;
                showShareTargets(shareTargets);
            });
        });
    }

    /**
     * With 2 targets, four slots are inflated, slots 0 and 1 become visible and 2 and 3 stay
     * INVISIBLE, keeping their width, and the more button is left as the layout defines it. With 6
     * targets, all four slots show and the more button opens a dialog with all 6.
     */
    private void showShareTargets(final List<ShareTarget> shareTargets) {
        final int targetCount = shareTargets.size();
        final LinearLayout shareContentLine1 = (LinearLayout) findViewById(R.id.share_content_line_1);
        // With zero targets no item views are inflated at all.
        if (targetCount > 0) {
            addShareItems(shareContentLine1);
            final int topCount = Math.min(4, targetCount);
            for (int i = 0; i < topCount; i++) {
                View itemView = shareContentLine1.getChildAt(i);
                itemView.setVisibility(View.VISIBLE);
                new ShareViewHolder(itemView).bind(shareTargets.get(i));
            }
        }
        View moreBtn = findViewById(R.id.more_apps);
        // The full list opens only above 4 targets. It shows every target, including the four
        // already inline.
        if (targetCount > 4) {
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog(shareTargets);
                }
            });
        }
    }

    /**
     * Always inflates four children and indexes them from 0, so it expects an empty container; it
     * is called once per load from showShareTargets. INVISIBLE rather than GONE keeps each visible
     * item in its column.
     */
    private void addShareItems(LinearLayout mShareContentLine1) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i=0;i<4;i++) {
            inflater.inflate(R.layout.durec_video_edit_result_share_item_layout,mShareContentLine1,true);
        }

        //set View.INVISIBLE
        for (int i=0;i<4;i++) {
            mShareContentLine1.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    // Query the activities that can receive the result file
    private List<ShareTarget> queryShareTargets() {
        // The intent has only an action, a category and a MIME type, which is enough for
        // queryIntentActivities to list matching activities.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (resultType == 0) {
            shareIntent.setType("video/*");
        } else if (resultType == 4) {
            shareIntent.setType("image/gif");
        }
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, 0);
        List<ShareTarget> shareTargets = new ArrayList<>();
        for (ResolveInfo info : resolveInfos) {
            ShareTarget targetInfo = new ShareTarget();
            targetInfo.packageName = info.activityInfo.packageName;
            targetInfo.activityName = info.activityInfo.name;
            targetInfo.label = info.loadLabel(packageManager).toString();
            targetInfo.appName = PackageUtils.getAppName(this, info.activityInfo.packageName);
            targetInfo.icon = info.loadIcon(packageManager);
            // Keyed by activity name and result type, so video and GIF share history are kept
            // apart; ShareStats.recordShare in bind writes the value.
            targetInfo.lastShareTime = ShareStats.getLastShareTime(info.activityInfo.name,resultType);
            int priority;
            // Eight hard-coded package names get fixed ranks 0 to 7 and every other package gets
            // 8. Collections.sort below uses ShareTarget's own natural ordering, so how priority
            // and lastShareTime combine is decided there.
            switch (targetInfo.packageName) {
                case "com.google.android.youtube":
                    priority = 0;
                    break;
                case "com.whatsapp":
                    priority = 1;
                    break;
                case "com.facebook.katana":
                    priority = 2;
                    break;
                case "com.facebook.orca":
                    priority = 3;
                    break;
                case "com.instagram.android":
                    priority = 4;
                    break;
                case "jp.naver.line.android":
                    priority = 5;
                    break;
                case "com.twitter.android":
                    priority = 6;
                    break;
                case "com.android.email":
                    priority = 7;
                    break;
                default:
                    priority = 8;
            }
            targetInfo.priority = priority;
            shareTargets.add(targetInfo);
        }
        Collections.sort(shareTargets);
        return shareTargets;
    }

    /**
     * Used for both the inline row and the dialog grid, so both item layouts need the same three
     * view ids. As an inner class, its click handler reads the activity's resultType and
     * videoPath.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        ImageView iconView;
        TextView labelView;

        public ShareViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.durec_share_item_layout);
            iconView = (ImageView) itemView.findViewById(R.id.durec_share_icon);
            labelView = (TextView) itemView.findViewById(R.id.durec_share_label);
        }

        public void bind(final ShareTarget target) {
            labelView.setText(target.label);
            iconView.setImageDrawable(target.icon);
            // The listener sits on the inner layout found by id, not on itemView itself.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a video share reports the watermark flag, stores the last shared
                    // package and sets rateAfterShare; a GIF share only reports events. Both paths
                    // then record the time and finish, which leads to onDestroy and tryRateOnExit.
                    if (resultType == 0) {
                        ShareHelper.shareVideo(DuVideoEditResultActivity.this, target, videoPath);
                        trackShareEdit(target.appName, videoPath);
                        SceneManager.setLastSharedPackage(DuVideoEditResultActivity.this, target.packageName);
                        rateAfterShare = true;
                        AnalyticsTracker.trackEditResult("video_edit_result");
                    } else if (resultType == 4) {
                        ShareHelper.shareGif(DuVideoEditResultActivity.this, target, videoPath);
                        EventReporter.report("record_details", "share_gif_click", "edit");
                        EventReporter.report("record_details", "share_gif", "edit_" + target.appName);
                    }
                    // Stored after the hand-off and read back as lastShareTime by the next
                    // queryShareTargets.
                    ShareStats.recordShare(target.activityName,resultType, System.currentTimeMillis());
                    finish();
                }
            });
        }
    }

    /**
     * Holds the same list passed to showShareTargets, so the dialog lists every target, including
     * the four already shown inline.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {
        private List<ShareTarget> targets;

        public ShareAdapter(List<ShareTarget> targets) {
            this.targets = targets;
        }

        public int getItemCount() {
            return targets.size();
        }

        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.durec_share_item_layout, parent, false));
        }

        public void onBindViewHolder(ShareViewHolder holder, int position) {
            holder.bind(targets.get(position));
        }
    }

    /**
     * Adds space only below each grid cell.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, spacing);
        }
    }

    /**
     * The dialog and adapter are built from the list of the first call and reused after that; the
     * event is reported on every tap.
     */
    private void showMoreDialog(final List<ShareTarget> shareTargets) {
        if (shareDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.durec_share_layout, null);
            RecyclerView shareListView = (RecyclerView) view.findViewById(R.id.durec_share_list_recycle_view);
            shareListView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.durec_share_item_margin_bottom)));
            shareListView.setLayoutManager(new GridLayoutManager(this, 4));
            ShareAdapter adapter = new ShareAdapter(shareTargets);
            shareListView.setAdapter(adapter);
            shareDialog = new CustomDialog(this);
            // Full screen width, sized to its content and anchored to the bottom edge.
            shareDialog.setWidth(ScreenUtils.getScreenWidth(this));
            shareDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            shareDialog.setGravity(Gravity.BOTTOM);
            shareDialog.setAnimation(R.style.durec_bottom_dialog_anim);
            shareDialog.setTitle((String) null);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setContentView(view);
        }
        shareDialog.show();
        trackShareMore("result");
    }

    @Override
    protected void onResume() {
        super.onResume();
        maybeShowRate();
    }

    /**
     * Runs on every resume, including the first, but does nothing until a play tap sets
     * ratePending, so the prompt appears when the user comes back from the player.
     */
    private void maybeShowRate() {
        if (rateShown) {
            return;
        }

        if (ratePending) {
            ratePending = false;
            RateHelper.showIfNeeded(DuRecorderApplication.getAppContext());
            rateShown = true;
        }
    }

    /**
     * Called from onDestroy. After a video share it sends a trigger_rate broadcast with reason
     * "resultShare" instead of prompting here; otherwise it prompts directly. Either way rateShown
     * ends true, and nothing happens if maybeShowRate already prompted.
     */
    private void tryRateOnExit() {
        if (rateShown) {
            return;
        }

        if (rateAfterShare) {
            rateAfterShare = false;
            Intent intent = new Intent("com.dravelor.recorder.screen.recorder.action.trigger_rate");
            intent.putExtra("reason", "resultShare");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            RateHelper.showIfNeeded(DuRecorderApplication.getAppContext());
            rateShown = true;
        }
        rateShown = true;
    }

    /**
     * The back button, share clicks and the receiver all go through finish, and each time the
     * Glide request on thumbView is cleared.
     */
    @Override
    public void finish() {
        super.finish();
        if (thumbView != null) {
            Glide.with(this).clear(thumbView);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog window does not outlive the activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        } catch (Exception e) {
        }

        tryRateOnExit();

        super.onDestroy();
    }

    /**
     * Both actions compare their path extra against videoPath, since the shown file may be either
     * a video or a GIF.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO")) {
                if (TextUtils.equals(intent.getStringExtra("key_video_path"), videoPath)) {
                    // The shown video has been deleted, close the activity
                    finish();
                }
            } else if (TextUtils.equals(action, "com.dravelor.recorder.screen.recorder.action.REMOVE_IMAGE")) {
                if (TextUtils.equals(intent.getStringExtra("key_image_path"), videoPath)) {
                    finish();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Cases match view ids; the click listener is set on the back button, the play button
        // (video only) and the thumbnail (GIF only).
        switch (view.getId()) {
            case R.id.durec_back:
                finish();
                break;
            case R.id.play_btn:
                // Opens the file through ShareUtils.launch and, for a video, marks a rating prompt
                // for the next onResume.
                ShareUtils.launch(this, videoPath, "editResult");
                trackVideoClick();
                if (resultType == 0) {
                    ratePending = true;
                }
                break;
            case R.id.video_thumb_view:
                // Opens the picker with a single path, the GIF itself; this case has no break and
                // falls into default, which only breaks.
                ArrayList<String> paths = new ArrayList<>();
                paths.add(videoPath);
                PickerLauncher.create().setImagePaths(paths).setFrom("videoEdit").start(DuRecorderApplication.getAppContext());
                EventReporter.report("record_details", "gif_click", "edit");
            default:
                break;
        }
    }

    private void trackShareEdit(String appName, String sourceTag) {
        // The tag passes the path through ShareHelper.formatTag; the watermark flag is handed to
        // ShareHelper after shareVideo has already been called in bind.
        EventReporter.report("trim_details", "share", "edit_" + appName + "_" + ShareHelper.formatTag(sourceTag));
        ShareHelper.setWatermarkEnabled(watermark);
    }

    private void trackShareMore(String sourceTag) {
        EventReporter.report("trim_details", "share_more", sourceTag);
    }

    private void trackVideoClick() {
        EventReporter.report("trim_details", "video_click", "trim");
    }

    @Override
    public String getPageName() {
        return "视频编辑结果页";
    }
}
