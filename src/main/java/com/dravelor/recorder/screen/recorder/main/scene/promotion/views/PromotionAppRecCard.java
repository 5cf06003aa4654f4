/*
 * A card that shows one promoted app: each constructor inflates the card layout into the card
 * itself, and bind then fills the icon, title and description and decides whether the download
 * button is shown, all from a PromotionAppInfo. Shows and clicks are both reported through
 * PromotionReporter under the app's title. bind stores that title before it reports, so a click
 * only reports a name after bind has run.
 */
package com.dravelor.recorder.screen.recorder.main.scene.promotion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.share.action.PromotionClickListener;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.PromotionReporter;
import com.dravelor.recorder.screen.recorder.main.scene.promotion.model.PromotionAppInfo;

public class PromotionAppRecCard extends FrameLayout{
    /**
     * Holds what inflate returned. Because the card itself is passed as the root, this is the
     * card, so the click handler covers the whole card.
     */
    private View cardView;
    /**
     * The name used in show and click reports. bind sets it to appInfo.title, and it stays null
     * until then.
     */
    private String sourceName;
    public PromotionAppRecCard(Context context) {
        super(context);
        initView(context);
    }

    public PromotionAppRecCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PromotionAppRecCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        cardView = inflate(context, R.layout.durec_promotion_apprecommend_card, this);
    }

    /**
     * A null appInfo leaves the card as it was. When isClicked is true, the show report is
     * skipped.
     */
    public void bind(String sourceName, PromotionAppInfo appInfo, boolean isClicked) {
        if (appInfo == null) {
            return;
        }
        // Set before reportShow, which reads this field.
        this.sourceName = appInfo.title;
        if (!isClicked) {
            reportShow();
        }
        ImageView iconView = (ImageView)findViewById(R.id.icon_view);
        TextView titleView = (TextView)findViewById(R.id.title_tv);
        TextView descView = (TextView)findViewById(R.id.desc_tv);
        View downloadBtn = findViewById(com.rx2androidnetworking.R.layout.notification_action_tombstone);
        titleView.setText(appInfo.title);
        descView.setText(appInfo.description);
        // The download button is visible only when the info asks for it; otherwise it is GONE and
        // takes no space.
        downloadBtn.setVisibility(appInfo.showDownloadButton?VISIBLE:GONE);
        // The same drawable is shown while the icon loads and if the load fails.
        ImageLoader.with(iconView.getContext()).load(appInfo.iconUrl).placeholder(R.drawable.durec_local_video_placeholder).error(R.drawable.durec_local_video_placeholder).into(iconView);
        // With no listener, this call installs no click handler.
        if (appInfo.clickListener != null) {
            bindClick(appInfo.clickListener);
        }
    }

    private void bindClick(final PromotionClickListener listener) {
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported even when the listener has no target; handleClick runs
                // only when a target exists, and gets the fixed tag "promotionAppRec".
                PromotionReporter.reportClick(sourceName);
                if (listener != null && listener.target != null) {
                    listener.handleClick("promotionAppRec");
                }
            }
        });
    }

    private void reportShow() {
        PromotionReporter.reportShow(sourceName);
    }
}
