/*
 * Shows the result of a finished live broadcast as a dialog with a thumbnail, the watch and
 * comment counts, and a play button that opens the broadcast URL. start() packs the four values
 * into intent extras under fixed keys, launches the activity and reports them to LiveStatistics;
 * onCreate reads them back under the same keys and builds the dialog through createDialogView.
 * Dismissing the dialog by any route finishes the activity, and the play button opens the URL
 * before dismissing.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class FacebookLiveResultActivity extends BaseActivity {
    /**
     * Kept as a field so the play button handler and onDestroy can dismiss the same dialog
     * instance.
     */
    private CustomDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is nothing to show, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        final String playUrl = intent.getStringExtra("playUrl");
        String thumbUrl = intent.getStringExtra("thumbUrl");
        // Missing counts fall back to 0, so the dialog shows "0" rather than failing.
        int watchCount = intent.getIntExtra("watchCount", 0);
        int commentCount = intent.getIntExtra("commentCount", 0);

        resultDialog = new CustomDialog(this);
        resultDialog.setTitle(getString(R.string.durec_live_ended));
        resultDialog.setHeight(LayoutParams.WRAP_CONTENT);
        resultDialog.setView(createDialogView(this, playUrl, thumbUrl, watchCount, commentCount));
        resultDialog.setCloseEnabled(true);
        resultDialog.setCanceledOnTouchOutside(true);
        // Every close path (close button, outside touch, play button) ends here, which ties the
        // activity's lifetime to the dialog.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        resultDialog.setGravity(Gravity.NO_GRAVITY);
        resultDialog.show();
    }

    private View createDialogView(Context context, final String playUrl, String thumbUrl, int watchCount, int commentCount) {
        // Inflated with a null parent, so sizing comes from the dialog, whose height is set to
        // WRAP_CONTENT above.
        View view = LayoutInflater.from(context).inflate(R.layout.durec_live_fb_result_dialog, null);
        view.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is opened first; the dismiss that follows then finishes this activity
                // through the dismiss listener.
                openUrl(context, playUrl);
                resultDialog.dismiss();
            }
        });

        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumb);
        // Both Glide caches are skipped, so the thumbnail is fetched anew each time, and the
        // placeholder drawable is shown while loading and on load error.
        Glide.with(context).load(thumbUrl).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.durec_live_video_feed_placeholder)
                .error(R.drawable.durec_live_video_feed_placeholder)
                .into(thumbnail);

        ((TextView) view.findViewById(R.id.watch_count)).setText(watchCount + "");
        ((TextView) view.findViewById(R.id.comment_count)).setText(commentCount + "");
        return view;
    }

    /**
     * A null or empty URL does nothing; any exception from the launch, such as no app handling the
     * URI, is logged and swallowed so the dialog still closes.
     */
    private void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                Logger.d("fblresult", "view url error " + url);
            }
        }
    }

    @Override
    public String getPageName() {
        return "FacebookLiveResultActivity";
    }

    @Override
    protected String getPlatformName() {
        return "facebook";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving its activity.
        resultDialog.dismiss();
    }

    /**
     * Launches the result screen with the values as extras, then reports the result, URL and
     * counts under the "Facebook" label, with counts sent as decimal strings.
     */
    public static void start(Context context, String playUrl, String thumbUrl, int watchCount, int commentCount) {
        Intent intent = new Intent(context, FacebookLiveResultActivity.class);
        intent.putExtra("playUrl", playUrl);
        intent.putExtra("thumbUrl", thumbUrl);
        intent.putExtra("watchCount", watchCount);
        intent.putExtra("commentCount", commentCount);
        // NEW_TASK allows launching from a context that is not an activity; CLEAR_TOP removes
        // activities above an existing instance of this screen in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        LiveStatistics.reportLiveResult("Facebook");
        LiveStatistics.reportLiveUrl("Facebook", playUrl);
        LiveStatistics.reportWatchCount("Facebook", Integer.toString(watchCount));
        LiveStatistics.reportCommentCount("Facebook", Integer.toString(commentCount));
    }
}
