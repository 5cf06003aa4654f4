package com.dravelor.recorder.screen.recorder.main.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;

public class DuAboutActivity extends BaseActivity{
    private TextView appNameView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_about_activity);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TextView mainTitle = (TextView) findViewById(R.id.durec_title);
        mainTitle.setText(R.string.durec_menu_about);
        View backBtn = findViewById(R.id.durec_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        appNameView = (TextView) findViewById(R.id.durecord_about_app_name);
        versionView = (TextView) findViewById(R.id.durecord_about_version);
        versionView.setText(getVersionName(this));
        final TextView copyRightView = (TextView) findViewById(R.id.durecord_about_copy_right);
        final String appName = getString(appstacks.message.R.style.Base_Widget_AppCompat_Button_Small);
        final String privacyPolicy = getString(R.string.durec_privacy_policy);
        final String formatStr = getString(appstacks.message.R.style.Base_Widget_AppCompat_Button_Colored, appName, privacyPolicy);
        // Both parts must appear in the formatted text. indexOf returns the first match or -1, and
        // a -1 start makes setSpan throw.
        final int appNamePos = formatStr.indexOf(appName);
        final int privacyPolicyPos = formatStr.indexOf(privacyPolicy);
        SpannableString spText = new SpannableString(formatStr);
        spText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DuWebViewActivity.startHomePage(DuAboutActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with a grey, underlined style without a shadow.
                // The second span uses the same style.
                ds.setColor(Color.parseColor("#b5b5b5"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, appNamePos, appNamePos + appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The policy label gets a plain underline span and, on the same range, the clickable span
        // below.
        spText.setSpan(new UnderlineSpan(), privacyPolicyPos, privacyPolicyPos + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DuWebViewActivity.startPrivacyPolicy(DuAboutActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#b5b5b5"));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, privacyPolicyPos, privacyPolicyPos + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyRightView.setText(spText);

        // Without LinkMovementMethod the ClickableSpans would draw but not respond to taps.
        copyRightView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static String getVersionName(Context context) {
        String versionName = "1.7.2.3";
        if (DebugConfig.DEBUG){
            versionName +=  "(96)";
        }
        return versionName;
    }

    @Override
    public String getPageName(){
        return "关于我们页";
    }
}
