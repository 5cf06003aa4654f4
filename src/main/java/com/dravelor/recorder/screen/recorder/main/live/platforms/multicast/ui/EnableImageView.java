/*
 * An ImageView that switches its background between an enable color and a disable color, but only
 * when updateBackgroundColor is called. Both colors are fixed when the view is constructed. Either
 * one can later be replaced from a color resource id through its setter.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;

@SuppressLint("AppCompatCustomView")
public class EnableImageView extends ImageView {

    private Context context;
    private int enableColor;

    private int disableColor;

    public EnableImageView(Context context) {
        this(context, null);
    }

    public EnableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EnableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // The background from XML is already applied by super() at this point. Only a plain
        // ColorDrawable supplies an enable color. Any other background, or none, makes the enable
        // color equal the disable color, so both states look the same until setEnableColor is
        // called.
        Drawable bg = getBackground();
        disableColor = context.getResources().getColor(R.color.durec_multi_live_panel_bg_color);
        if(bg instanceof ColorDrawable) {
            enableColor = ((ColorDrawable) bg).getColor();
        } else {
            enableColor = disableColor;
        }
    }

    public void updateBackgroundColor(boolean enable) {
        if(enable) {
            setBackgroundColor(enableColor);
        } else {
            setBackgroundColor(disableColor);
        }
    }

    /**
     * Only stores the color; the view changes on the next updateBackgroundColor call.
     */
    public void setEnableColor(int resId) {
        enableColor = context.getResources().getColor(resId);
    }

    public void setDisableColor(int resId) {
        disableColor = context.getResources().getColor(resId);
    }

}
