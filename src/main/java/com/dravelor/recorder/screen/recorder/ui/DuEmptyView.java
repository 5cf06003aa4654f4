/*
 * An empty-state view that inflates its layout into itself when constructed and offers setters for
 * an icon and a message held in two child views. Every constructor funnels into the three-argument
 * one, so initViews runs once per instance.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DuEmptyView extends FrameLayout {
    /**
     * Kept so that setMessage(int) can turn a resource id into a string.
     */
    private Context context;

    private ImageView iconView;
    private TextView messageView;

    public DuEmptyView(Context context) {
        this(context, null);
    }

    public DuEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the children, so the two findViewById
        // calls below can reach them. If the layout lacks either id, the matching setter throws a
        // NullPointerException.
        LayoutInflater.from(context).inflate(R.id.title_template, this);
        iconView = (ImageView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_empty_icon);
        messageView = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_empty_message);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setMessage(int resId) {
        // Resolves the id to text, then uses the same path as the String overload.
        setMessage(context.getString(resId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
