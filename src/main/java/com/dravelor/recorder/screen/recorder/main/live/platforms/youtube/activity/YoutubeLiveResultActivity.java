/*
 * Shows the end-of-stream summary for a YouTube live broadcast as a dialog hosted by this
 * activity. startResultPage packs the play URL, thumbnail URL and the watch, comment and gift
 * values into the intent as strings and reports most of them; onCreate reads them back, builds the
 * view through createDialogView and shows the dialog. Dismissing the dialog by any route finishes
 * the activity, and a cancel also notifies SceneManager. The view offers playback in the YouTube
 * app, an optional gift withdraw link and an optional recommendation banner whose show and click
 * events are reported by type.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.WithdrawDialog;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.scene.manager.SceneManager;
import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.ResultBannerFactory;
import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.view.ResultBannerView;
import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data.AppRecommend;
import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data.ExtraInfoReporter;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

public class YoutubeLiveResultActivity extends BaseActivity {

    /**
     * Created in onCreate; its dismiss listener is what finishes the activity, so the play button
     * and the close paths all end there.
     */
    private CustomDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there is nothing to show, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        String playUrl = intent.getStringExtra("playUrl");
        String thumbUrl = intent.getStringExtra("thumbUrl");
        String watchCount = intent.getStringExtra("watchCount");
        String commentCount = intent.getStringExtra("commentCount");
        // Read under the key giftValue, matching startResultPage; a null value hides the gift
        // section.
        String giftCount = intent.getStringExtra("giftValue");

        resultDialog = new CustomDialog(this);
        resultDialog.setTitleText(getString(R.string.durec_live_ended));
        resultDialog.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        resultDialog.setCustomView(createDialogView(this, playUrl, thumbUrl, watchCount, commentCount, giftCount));
        resultDialog.setCloseable(true);
        resultDialog.setCanceledOnTouchOutside(true);
        // Any dismissal, including the explicit dismiss from the play button, ends the activity.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // Runs on cancel, such as a touch outside, which setCanceledOnTouchOutside enables; a
        // programmatic dismiss does not trigger it.
        resultDialog.setOnCancelListener(dialog-> SceneManager.handleResultCanceled(YoutubeLiveResultActivity.this.getApplicationContext()));
        resultDialog.setContentPadding(0);
        resultDialog.show();
    }

    private View createDialogView(final Context context, final String playUrl, String thumbUrl, String watchCount, String commentCount, String giftCount) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.durec_live_result_dialog, null);
        // Opens the stream first, then dismisses, which through the dismiss listener also finishes
        // the activity.
        contentView.findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYoutubeApp(context, playUrl);
                resultDialog.dismiss();
            }
        });
        ImageView thumb = (ImageView) contentView.findViewById(R.id.thumb);
        // The thumbnail skips both the memory and the disk cache, so it is fetched again each
        // time; the placeholder covers both loading and failure.
        ImageLoader.with(context)
                .load(thumbUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.durec_live_video_feed_placeholder)
                .error(R.drawable.durec_live_video_feed_placeholder)
                .into(thumb);
        ((TextView)contentView.findViewById(R.id.watch_count)).setText(watchCount);
        ((TextView)contentView.findViewById(R.id.comment_count)).setText(commentCount);

        //礼物数相关代码
        if(!isGiftAvailable(giftCount)){
            ((TextView) contentView.findViewById(R.id.gift_count)).setVisibility(View.GONE);
            ((ImageView) contentView.findViewById(R.id.gift_icon)).setVisibility(View.GONE);
            ((TextView) contentView.findViewById(R.id.gift_withdraw)).setVisibility(View.GONE);
        } else {
            // Reached only when gifts are enabled and the value is non-null; the shown event is
            // reported with the live account id, and the withdraw link is underlined and made
            // clickable.
            LiveStatistics.reportGiftShown(LiveConfig.getLiveAccountId(),giftCount);
            ((TextView) contentView.findViewById(R.id.gift_count)).setText(giftCount);
            ((TextView) contentView.findViewById(R.id.gift_count)).setVisibility(View.VISIBLE);
            ((ImageView) contentView.findViewById(R.id.gift_icon)).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.gift_withdraw)).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.gift_withdraw)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) contentView.findViewById(R.id.gift_withdraw)).setOnClickListener(v -> {
                LiveStatistics.reportGiftWithdrawClick(LiveConfig.getLiveAccountId(),giftCount);
                // If the gaming app is installed it is launched directly and this page closes;
                // otherwise a WithdrawDialog offers the download, and closing that dialog also
                // finishes this activity.
                if(PackageUtils.isInstalled(this,"tv.live.gaming.rush")){
                    PackageUtils.launchApp(this,"tv.live.gaming.rush");
                    finish();
                } else {
                    String dialogNotice = getString(R.string.durec_rush_gaming_download_to_withdraw, getString(R.string.rush_gaming_app_name));
                    WithdrawDialog dialog = new WithdrawDialog(this).setMessage(dialogNotice).setDownloadInfo("tv.live.gaming.rush","YouTubeLiveResult");
                    dialog.setOnDismissListener(dialog1 -> finish());
                    dialog.show();
                }
            });
        }

        FrameLayout extraInfoPanel = (FrameLayout) contentView.findViewById(R.id.extra_info_panel);
        bindExtraInfoPanel(extraInfoPanel);
        return contentView;
    }
    private boolean isGiftAvailable(String giftCount){
        // Only null is excluded: with giftEnabled true, an empty string still shows the gift row,
        // with a blank count next to the withdraw link.
        return AppConfig.giftEnabled&&!(giftCount == null);
    }

    private void bindExtraInfoPanel(FrameLayout extraInfoPanel) {
        ResultBannerView resultBanner = createExtraInfoBanner();
        // ResultBannerFactory may return null, in which case the panel is hidden and nothing is
        // reported.
        if (resultBanner != null) {
            extraInfoPanel.addView(resultBanner);
            reportBannerShown(resultBanner);
            extraInfoPanel.setVisibility(View.VISIBLE);
        } else {
            extraInfoPanel.setVisibility(View.GONE);
        }
    }

    private ResultBannerView createExtraInfoBanner() {
        ResultBannerView resultBanner = ResultBannerFactory.create(this);
        if (resultBanner != null) {
            // The handled callback reports the click, then marks the banner's AppRecommend id as
            // handled; the marking is skipped when the banner has no data.
            resultBanner.setOnHandledListener(new ResultBannerView.OnHandledListener() {
                @Override
                public void onHandled(ResultBannerView resultBanner) {
                    reportBannerClicked(resultBanner);
                    AppRecommend extraInfoData = resultBanner.getExtraInfoData();
                    if (extraInfoData != null) {
                        ExtraInfoReporter.setHandled(extraInfoData.id, true);
                    }
                }
            });
        }
        return resultBanner;
    }

    private void openYoutubeApp(Context context, String playUrl) {
        if(!TextUtils.isEmpty(playUrl)) {
            // Targets the YouTube app package; if starting it throws, for example because the app
            // is not installed, PackageUtils.openUrl is tried with the same URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.google.android.youtube");
            try {
                context.startActivity(intent);
            }catch (Exception e) {
                PackageUtils.openUrl(context, playUrl);
            }
        }else {
            // With a null or empty URL nothing is opened, though the play button still dismisses
            // the dialog afterwards.
            Logger.d("YtblResult", " YouTube play url is null!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so its window does not outlive the activity.
        resultDialog.dismiss();
    }

    public static void startResultPage(Context context, String playUrl, String thumbUrl, String watchCount, String commentCount, String giftCount) {
        Intent intent = new Intent(context, YoutubeLiveResultActivity.class);
        intent.putExtra("playUrl", playUrl);
        intent.putExtra("thumbUrl", thumbUrl);
        intent.putExtra("watchCount", watchCount);
        intent.putExtra("commentCount", commentCount);
        intent.putExtra("giftValue", giftCount);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes any activities
        // above an existing instance of this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // Reported right after the start request; the gift value is not among these reports.
        LiveStatistics.reportResultPageShown("YouTube");
        LiveStatistics.reportPlayUrl("YouTube", playUrl);
        LiveStatistics.reportWatchCount("YouTube", watchCount);
        LiveStatistics.reportCommentCount("YouTube", commentCount);
    }

    /**
     * Maps the banner type to a show event name; a null or unknown type leaves the name null and
     * nothing is sent. For example, type apprecommender sends ytb_banner_show_app labeled with the
     * banner id.
     */
    private void reportBannerShown(ResultBannerView resultBanner) {
        AppRecommend appRecommend = resultBanner.getExtraInfoData();
        if (appRecommend != null) {
            String umengEventName = null;
            if (TextUtils.equals(appRecommend.type, "video")) {
                umengEventName = "ytb_banner_show_video";
            } else if (TextUtils.equals(appRecommend.type, "apprecommender")) {
                umengEventName = "ytb_banner_show_app";
            } else if (TextUtils.equals(appRecommend.type, "function")) {
                umengEventName = "ytb_banner_show_func";
            }  else if (TextUtils.equals(appRecommend.type, "banner")) {
                umengEventName = "ytb_banner_show_banner";
            }
            if (!TextUtils.isEmpty(umengEventName)) {
                EventReporter.reportLabeledEvent("live_details", umengEventName, appRecommend.id);
            }
        }
    }

    /**
     * Same mapping as reportBannerShown but with click event names; the checks come in a different
     * order, yet each type still maps to exactly one name.
     */
    private void reportBannerClicked(ResultBannerView resultBanner) {
        AppRecommend appRecommend = resultBanner.getExtraInfoData();
        if (appRecommend != null) {
            String umengEventName = null;
            if (TextUtils.equals(appRecommend.type, "video")) {
                umengEventName = "ytb_banner_click_video";
            } else if (TextUtils.equals(appRecommend.type, "apprecommender")) {
                umengEventName = "ytb_banner_click_app";
            } else if (TextUtils.equals(appRecommend.type, "banner")) {
                umengEventName = "ytb_banner_click_banner";
            } else if (TextUtils.equals(appRecommend.type, "function")) {
                umengEventName = "ytb_banner_click_func";
            }
            if (!TextUtils.isEmpty(umengEventName)) {
                EventReporter.reportLabeledEvent("live_details", umengEventName, appRecommend.id);
            }
        }
    }


    @Override
    public String getPageName() {
        return "YoutubeLiveResultActivity";
    }
}
