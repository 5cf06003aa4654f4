/*
 * Full-screen dialog announcing a new feature, with a try-now button and a close button. Try-now
 * calls the optional listener, logs the event and falls through to dismiss. dismiss is overridden
 * to report "NewFunctionDialog" to DialogManager, which lets any other queued dialog show. The
 * dialog is also cancelable by back or by touching outside, and Dialog.cancel ends in dismiss, so
 * DialogManager is notified on those paths too.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.Analytics;

public class NewFunctionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View tryNowView;
    private View closeView;
    private OnTryNowListener listener;

    public NewFunctionDialog(Context context) {
        super(context, R.style.custom_new_function_dialog);
        this.context = context;
        setContentView(R.layout.dialog_new_function);
        tryNowView = findViewById(R.id.try_now_tv);
        closeView = findViewById(R.id.close_iv);
        closeView.setOnClickListener(this);
        tryNowView.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window attributes are set after setContentView so the dialog fills the screen
        // instead of taking the style's default size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void setListener(OnTryNowListener listener) {
        this.listener = listener;
    }

    /**
     * Logs each time the dialog is displayed.
     */
    @Override
    public void show() {
        super.show();
        Analytics.logEvent("NewFeatureWindow");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_now_tv:
                if(listener != null) {
                    listener.onTryNow();
                }
                Analytics.logEvent("NewFeatureWindow", "TryNow");
                // falls through to dismiss
            case R.id.close_iv:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Every way of closing reaches this method, so DialogManager can reopen dialog display for the
     * next pending name.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().dismissDialog("NewFunctionDialog");
    }

    public interface OnTryNowListener {
        void onTryNow();
    }
}
