/*
 * Explanation page shown after the user first declines screen capture. It shows a reason text that
 * ends in a tappable "more..." link; the link opens the FAQ and closes this page. When the page is
 * destroyed it records that it has been shown, and StartRecordActivity then only shows a toast on
 * later denials.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.PreferenceUtils;
import unnamed.ActivityUtils;
import unnamed.Analytics;

public class SystRecordPExplainActivity extends AppActivity implements View.OnClickListener {

    private TextView learnMoreView;
    private View okView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystRecordPExplainActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_syst_record_pexplain;
    }

    @Override
    void initData() {
        setupLearnMoreText();
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        ActivityUtils.setStatusBarStyle(this);
        learnMoreView = (TextView) findViewById(R.id.learn_more_tv);
        okView = findViewById(R.id.ok_tv);
        okView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including a return to this page, not only on the first display.
        Analytics.logEvent("CancelRecordWindow");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_tv) {
            finish();
        }
    }

    private void setupLearnMoreText() {
        // The text is the reason plus a space plus the "more..." label, and the link span covers
        // the label's characters. Example: reason "Reason." and label "More" give "Reason.
        // More..." with linkStart 8, length 7 and linkEnd 14, so the spans cover [8, 15). indexOf
        // finds the first occurrence, so if the reason text already contains the label, the span
        // falls there.
        String text0 = getString(R.string.start_now_no_response_reason_1);
        String text1 = getString(R.string.more) + "...";
        String text = text0 + " " + text1;
        int linkStart;
        int linkLength;
        try {
            linkStart = text.indexOf(text1);
            if (linkStart < 0) {
                return;
            }

            linkLength = text1.length();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int linkEnd = linkStart + linkLength - 1;
        if (linkEnd <= 0 && linkStart <= 0) {
            return;
        }

        final SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ED752F")), linkStart, linkEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), linkStart, linkEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the link opens the FAQ at its default entry and closes this page, which also
        // sets the shown flag in onDestroy.
        ClickableSpan urlImageSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FAQActivity.startWithSelection(SystRecordPExplainActivity.this, FAQActivity.getDefaultIndex());
                finish();
            }
        };
        ss.setSpan(urlImageSpan, linkStart, linkEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only receives taps when LinkMovementMethod is set. The highlight color
        // replaces the default highlight shown on the pressed link.
        learnMoreView.setMovementMethod(LinkMovementMethod.getInstance());
        learnMoreView.setHighlightColor(Color.parseColor("#ffffffff"));
        learnMoreView.setText(ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is written however the page closes: the OK button, the FAQ link or back.
        PreferenceUtils.getPreferences(this).edit().putBoolean("HaveDisplaySysRecordPExplainPage", true).apply();
    }
}
