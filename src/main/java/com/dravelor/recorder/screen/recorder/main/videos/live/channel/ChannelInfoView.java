/*
 * Shows a live channel's header: its avatar, a blurred copy of the avatar as background, its name,
 * a verified mark, its subscriber count and the subscribe and donate buttons. Construction
 * inflates the header layout and looks up its child views once. setChannelInfo then fills them and
 * hands off to bindSubscribeState and bindDonateState, which can also be called alone to refresh
 * just that part. Clicks go to an optional ChannelActionListener. A subscribe tap leaves the
 * button disabled with a spinner until bindSubscribeState runs again.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.channel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.image.BlurTransformation;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.DonateInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveChannelInfo;

/**
 * Header view showing a live channel's avatar, name, subscriber count and the subscribe/donate buttons.
 */
public class ChannelInfoView extends FrameLayout implements View.OnClickListener {

    /**
     * Assigned once by bindViews during construction, so they are non-null in every public method.
     */
    private ImageView avatarIcon;
    private ImageView blurBackground;
    private View verifiedIcon;
    private TextView nameText;
    private TextView subscriberCountText;
    private View subscribeButton;
    private TextView subscribeText;
    private ImageView subscribeIcon;
    private View donateButton;
    private ProgressBar subscribeLoading;

    /**
     * Optional. While it is null, taps still change the button's look but nothing is notified.
     */
    private ChannelActionListener listener;

    public ChannelInfoView(Context context) {
        this(context, null);
    }

    public ChannelInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so the layout is inflated and bound once whichever
     * constructor is used.
     */
    public ChannelInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the children, which lets bindViews find them
        // through findViewById. It must run before bindViews.
        LayoutInflater.from(context).inflate(R.layout.durec_channel_info_header_layout, this);
        bindViews();
    }

    private void bindViews() {
        avatarIcon = (ImageView) findViewById(R.id.channel_avatar_icon);
        blurBackground = (ImageView) findViewById(R.id.channel_avatar_blur_bg);
        verifiedIcon = findViewById(R.id.channel_identity_v_icon);
        nameText = (TextView) findViewById(R.id.channel_name);
        subscriberCountText = (TextView) findViewById(R.id.subscribe_count);
        subscribeButton = findViewById(R.id.subscribe_btn);
        subscribeText = (TextView) findViewById(R.id.subscribe_btn_text);
        subscribeIcon = (ImageView) findViewById(R.id.subscribe_btn_icon);
        donateButton = findViewById(R.id.donate_btn);
        subscribeLoading = (ProgressBar) findViewById(R.id.sub_loading);

        // Count and buttons start hidden until channel data decides whether to show them.
        subscriberCountText.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        donateButton.setVisibility(View.GONE);
        subscribeButton.setOnClickListener(this);
        donateButton.setOnClickListener(this);
    }

    public void setChannelInfo(LiveChannelInfo channelInfo) {
        Context context = getContext();
        // The same avatar URL is loaded twice: once centre-cropped and blurred into the
        // background, and once plain into the avatar with a default icon as placeholder and error
        // image.
        ImageLoader.with(context).load(channelInfo.avatarUrl)
                  .error(android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                  .placeholder(android.support.v7.appcompat.R.style.Theme_AppCompat_Dialog_Alert).centerCrop()
                  .transform(new BlurTransformation(context, 2, 7))
                  .into(blurBackground);
        ImageLoader.with(context).load(channelInfo.avatarUrl).placeholder(R.drawable.durec_live_default_icon_big)
                  .error(R.drawable.durec_live_default_icon_big).into(avatarIcon);
        verifiedIcon.setVisibility(channelInfo.isVerified() ? View.VISIBLE : View.GONE);
        nameText.setText(channelInfo.name);

        // The count text set here is overwritten by bindSubscribeState below, which clamps it at
        // zero. A count of -3 shows as "-3" for a moment and ends as "0".
        if (channelInfo.subscriberCountHidden) {
            subscriberCountText.setVisibility(View.GONE);
        } else {
            subscriberCountText.setText(context.getString(R.string.durec_number_subscriber, String.valueOf(channelInfo.subscriberCount)));
            subscriberCountText.setVisibility(View.VISIBLE);
        }

        bindSubscribeState(channelInfo);
        bindDonateState(channelInfo.donateInfo);
    }

    /**
     * Also meant for refreshes after a subscribe request. It re-enables the button and clears the
     * loading state that onClick set.
     */
    public void bindSubscribeState(LiveChannelInfo channelInfo) {
        updateSubscribeButton(channelInfo);
        updateSubscriberCount(channelInfo);
    }

    public void bindDonateState(DonateInfo link) {
        // Shown only when the info is non-null, enabled and has a non-empty url. A null info or an
        // empty url hides the button.
        if (link != null && link.enabled && !TextUtils.isEmpty(link.url)) {
            donateButton.setVisibility(View.VISIBLE);
        } else {
            donateButton.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner takes the place of the icon and the label; passing false swaps them back.
     */
    private void setSubscribeLoading(boolean isLoading) {
        subscribeLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        subscribeIcon.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        subscribeText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void updateSubscribeButton(LiveChannelInfo channelInfo) {
        // Re-enabled even when the button is about to be hidden, so a disabled state left by an
        // earlier tap does not linger.
        subscribeButton.setEnabled(true);
        if (channelInfo.subscribeButtonHidden) {
            subscribeButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setEnabled(true);
            setSubscribeLoading(false);
            // Subscribed state dims the icon and label to 0.7 alpha. The unsubscribed branch sets
            // them back to full alpha, because the views are reused across refreshes.
            if (channelInfo.subscribed) {
                subscribeButton
                        .setBackgroundResource(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_Dialog);
                subscribeIcon
                        .setImageResource(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
                subscribeIcon.setAlpha(0.7f);
                subscribeText.setAlpha(0.7f);
                subscribeText.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
                subscribeLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_light_gray), PorterDuff.Mode.SRC_IN);
            } else {
                subscribeButton.setBackgroundResource(R.drawable.durec_live_detail_subscribe_btn_bg);
                subscribeIcon.setImageResource(R.drawable.durec_live_detail_subscribe_add_icon);
                subscribeIcon.setAlpha(1f);

                subscribeText.setAlpha(1f);
                subscribeText.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
                subscribeLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(com.rx2androidnetworking.R.drawable.notification_bg_normal_pressed), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void updateSubscriberCount(LiveChannelInfo channelInfo) {
        if (channelInfo.subscriberCountHidden) {
            subscriberCountText.setVisibility(View.GONE);
        } else {
            subscriberCountText.setVisibility(View.VISIBLE);

            // Negative counts are clamped to zero. A count of 1200 is passed as "1200" into the
            // formatted string.
            long subs = Math.max(0L, channelInfo.subscriberCount);
            subscriberCountText.setText(getContext().getString(R.string.durec_number_subscriber, String.valueOf(subs)));
        }
    }

    @Override
    public void onClick(View v) {
        // The two buttons are told apart by view id. Any other id does nothing.
        switch (v.getId()) {
            case R.id.subscribe_btn:
                // The button is set to loading and disabled before the listener is called, so
                // repeated taps cannot fire again until bindSubscribeState resets it.
                setSubscribeLoading(true);
                subscribeButton.setEnabled(false);
                if (listener != null) {
                    listener.onSubscribeClick();
                }
                break;
            case R.id.donate_btn:
                if (listener != null) {
                    listener.onDonateClick();
                }
                break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setOnButtonClickListener(ChannelActionListener listener) {
        this.listener = listener;
    }

    /**
     * Neither callback takes arguments, so the receiver must keep its own channel state to act on
     * a tap.
     */
    public interface ChannelActionListener {
        void onSubscribeClick();

        void onDonateClick();
    }
}
