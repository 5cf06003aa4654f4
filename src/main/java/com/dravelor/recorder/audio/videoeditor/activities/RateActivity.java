/*
 * Hosts a rating dialog and nothing else: initViews reads rateDialogType and asks FeedbackHelper
 * for one of two dialog variants, and dismissing the dialog finishes the activity. onRestart also
 * finishes it, so any return after being stopped closes it.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.FeedbackHelper;

public class RateActivity extends AppActivity {

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    int getLayoutId() {
        return R.layout.activity_rate;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        setSystemBarColor(0);
        // The listener is created once and reused.
        if (dismissListener == null) {
            dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            };
        }
        // The default of -1, or any value other than 1 or 2, shows no dialog and leaves the
        // activity open until it is restarted or closed.
        int rateDialogType = getIntent().getIntExtra("rateDialogType", -1);
        if (isFinishing()) return;
        // Dialog errors are caught and printed so initViews does not throw.
        try {
            if (1 == rateDialogType)  {
                FeedbackHelper.showRateDialog(this, dismissListener);
            } else if (2 == rateDialogType) {
                FeedbackHelper.showRateDialog(this, 0, dismissListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void initData() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    public static void start(Context context, int rateViewType) {
        Intent intent = new Intent(context, RateActivity.class);
        intent.putExtra("rateDialogType", rateViewType);
        boolean isContextActivity = context instanceof Activity;
        // Unlike the other launchers, the non-activity path still calls startActivity directly.
        if (!isContextActivity) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
