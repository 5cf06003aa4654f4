/*
 * A reusable placeholder panel for screens that lack a permission. It inflates its own layout of
 * an icon, a message and an action button, and its setters forward straight to those child views.
 */
package com.dravelor.recorder.audio.videoeditor.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

public class NoPermissionView extends ConstraintLayout {

    private Context context;
    private ImageView iconView;
    private TextView messageView;
    private TextView buttonView;

    public NoPermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors go through init, so the child views exist whichever constructor
        // the inflater or calling code uses.
        init(context);
    }

    public NoPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoPermissionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Passing this view as the root attaches the inflated layout as its children, which is why
        // the lookups below can call findViewById on this view.
        inflate(context, R.layout.durec_no_permission_view, this);

        iconView = findViewById(R.id.no_permission_icon);
        messageView = findViewById(R.id.no_permission_message);
        buttonView = findViewById(R.id.no_permission_function_btn);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setMessage(int resId) {
        // The resource id is resolved through the context captured in init.
        setMessage(context.getString(resId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }
}
