/*
 * Shows one donation notice as a user-name line with an icon, plus an action text. showMessage
 * drops null or invalid input, keeps the last accepted DonationInfo and dispatches on its type to
 * one of three bind methods, which pick icon, colour and text. setScreenOrientation changes the
 * layout direction and re-renders the stored message, and the chat binding chooses between its
 * combined and split forms from that direction. setScale sets the factor used for icon bounds on
 * later binds and scales the current text sizes.
 */
package com.dravelor.recorder.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.donation.model.DonationInfo;

public class MessageRemindView extends LinearLayout
{
    private TextView userNameView;
    private TextView actionInfoView;
    /**
     * Last message that passed validation, kept so that an orientation change can render it again;
     * it is null until then.
     */
    private DonationInfo remindMessage;
    /**
     * Applied to icon bounds at bind time; starts at 1.0, so icons keep their intrinsic size until
     * setScale is called.
     */
    private float scale = 1.0f;

    public MessageRemindView(Context context)
    {
        this(context, null);
    }

    public MessageRemindView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MessageRemindView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the lookups below search the inflated content.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.message_remind_view, this);
        setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        userNameView = (TextView) view.findViewById(R.id.user_name);
        actionInfoView = (TextView) view.findViewById(R.id.action_info);
        setGravity(Gravity.CENTER);
    }

    /**
     * Types 0, 1 and 3 are rendered; a valid message of any other type is still stored, but the
     * views keep their previous content.
     */
    public void showMessage(DonationInfo remindMessage)
    {
        if (remindMessage == null || !remindMessage.isValid())
            return;

        this.remindMessage = remindMessage;
        int type = remindMessage.getType();
        switch (type) {
            case 0:
                bindChatMessage(remindMessage);
                break;
            case 1:
                bindSubscribeMessage(remindMessage);
                break;
            case 3:
                bindGiftMessage(remindMessage);
                break;
        }
    }

    /**
     * The bound form depends on the current orientation, which a gift message or
     * setScreenOrientation may have changed.
     */
    private void bindChatMessage(DonationInfo remindMessage)
    {
        String message = remindMessage.getContent();
        // Horizontal places the name and the action in one styled string in userNameView and
        // empties actionInfoView; vertical splits them between the two views.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            userNameView.setTextColor(0xffffffff);
            Drawable iconDrawable = getResources().getDrawable(android.support.v7.appcompat.R.style.Base_Theme_AppCompat_Dialog_FixedSize);
            // Bounds scale the icon's minimum size, so at scale 1.5 an icon with a minimum width
            // of 40 px is drawn 60 px wide.
            iconDrawable.setBounds(0, 0, (int) (iconDrawable.getMinimumWidth() * scale), (int) (iconDrawable.getMinimumHeight() * scale));
            userNameView.setCompoundDrawables(iconDrawable, null, null, null);
            userNameView.setCompoundDrawablePadding(8);

            String userName = remindMessage.getUserName();
            int nameLength = userName.length();
            String actionInfo = getResources().getString(appstacks.message.R.style.Base_Widget_AppCompat_ActionButton_Overflow, "", message);
            // Position of the message inside the formatted action text, used to enlarge just the
            // message part.
            int start = actionInfo.indexOf(message);

            // The user name and the action text share one view: "<name> <action>"
            SpannableStringBuilder style = new SpannableStringBuilder(userName + " " + actionInfo);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(appstacks.message.demo.R.drawable.common_google_signin_btn_text_light));
            style.setSpan(colorSpan, 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The action text starts after the name and one space, so its offsets shift by
            // nameLength + 1. For example, with name "Ann" (3) and message "hi" found at 5 in the
            // action text, the 1.5× span covers 9 to 11.
            style.setSpan(sizeSpan, start + nameLength + 1, start + nameLength + 1 + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            userNameView.setText(style, TextView.BufferType.SPANNABLE);
            // Cleared because the combined string already holds the action text; otherwise text
            // from an earlier vertical bind would remain.
            actionInfoView.setText("");
        } else {
            Drawable iconDrawable = getResources().getDrawable(android.support.v7.appcompat.R.style.Base_Theme_AppCompat_Light_DarkActionBar);
            iconDrawable.setBounds(0, 0, (int) (iconDrawable.getMinimumWidth() * scale), (int) (iconDrawable.getMinimumHeight() * scale));
            userNameView.setCompoundDrawables(iconDrawable, null, null, null);
            userNameView.setCompoundDrawablePadding(8);

            String actionInfo = getResources().getString(appstacks.message.R.style.Base_Widget_AppCompat_ActionButton_Overflow, "", message);
            // In the vertical form the action text stands alone in its view, so the span uses the
            // index as found, with no name offset.
            int start = actionInfo.indexOf(message);

            SpannableStringBuilder style = new SpannableStringBuilder(actionInfo);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
            style.setSpan(sizeSpan, start, start + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionInfoView.setText(style, TextView.BufferType.SPANNABLE);
            userNameView.setText(remindMessage.getUserName(), TextView.BufferType.SPANNABLE);
            userNameView.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.common_google_signin_btn_text_light));
        }
    }

    /**
     * Subscribe messages use the same layout in both orientations, with fixed hint text and a
     * brown user name.
     */
    private void bindSubscribeMessage(DonationInfo remindMessage)
    {
        Drawable iconDrawable = getResources().getDrawable(R.drawable.subscribe_icon_layer_list);
        iconDrawable.setBounds(0, 0, (int) (iconDrawable.getMinimumWidth() * scale), (int) (iconDrawable.getMinimumHeight() * scale));
        userNameView.setCompoundDrawables(iconDrawable, null, null, null);
        userNameView.setCompoundDrawablePadding(8);

        actionInfoView.setText(getResources().getString(R.string.durec_subscribe_hint, ""));
        userNameView.setTextColor(getResources().getColor(R.color.subscribe_brown));
        userNameView.setText(remindMessage.getUserName(), TextView.BufferType.SPANNABLE);
    }

    private void bindGiftMessage(DonationInfo remindMessage)
    {
        // Forces a vertical layout, which stays in effect for later messages until
        // setScreenOrientation changes it.
        setOrientation(LinearLayout.VERTICAL);

        Drawable iconDrawable = getResources().getDrawable(R.drawable.durec_newmsg_gift_icon_layer_list);
        iconDrawable.setBounds(0, 0, (int) (iconDrawable.getMinimumWidth() * scale), (int) (iconDrawable.getMinimumHeight() * scale));
        userNameView.setCompoundDrawables(iconDrawable, null, null, null);
        userNameView.setCompoundDrawablePadding(8);

        actionInfoView.setText(getResources().getString(appstacks.message.R.style.Base_Widget_AppCompat_ButtonBar, "", remindMessage.getContent(), getResources().getString(R.string.rush_gaming_app_name)));
        userNameView.setTextColor(getResources().getColor(appstacks.message.demo.R.drawable.common_google_signin_btn_text_light));
        userNameView.setText(remindMessage.getUserName(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Orientations other than portrait and landscape leave the layout direction unchanged but
     * still re-render the stored message.
     */
    public void setScreenOrientation(int screenOrientation)
    {
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setOrientation(LinearLayout.VERTICAL);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setOrientation(LinearLayout.HORIZONTAL);
                break;
        }

        // Re-renders the stored message so that the chat form matches the new direction; if
        // nothing was stored yet, showMessage returns at its null check.
        showMessage(remindMessage);
    }

    /**
     * Non-positive factors are ignored; the new factor reaches icons only on the next bind.
     */
    public void setScale(float scale)
    {
        if (scale > 0) {
            this.scale = scale;
            // Multiplies the view's current size, so factors compound over calls: setScale(2)
            // twice makes the text four times its starting size.
            userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameView.getTextSize() * scale);
            actionInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionInfoView.getTextSize() * scale);
        }
    }
}
