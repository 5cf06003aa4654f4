/*
 * Shows an about screen with the app's icon, label and version name, each read from the package
 * manager. Rows send a feedback email, open the store listing with a rating-hint toast, open the
 * privacy policy or terms of service, or close the screen. Views and the layout are looked up by
 * string name through BaseSupportActivity helpers. show can start it from any Context.
 */
package galmenix.android.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galmenix.android.GalmenixApp;
import galmenix.android.base.BaseSupportActivity;
import galmenix.android.consent.ConsentSdk;

public class GalmenixAboutActivity extends BaseSupportActivity {

    public static void show(Context activity) {
        // The new-task flag lets a non-Activity Context, such as the application, start this
        // screen.
        activity.startActivity(new Intent(activity, GalmenixAboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initView();
    }

    private void initView() {
        setContentView("ex_about_activity");
        ImageView ivAppIcon = (ImageView) findViewById("consent_iv_app_icon");
        Drawable drawable = getAppIcon();
        // The icon view is hidden when no icon could be read, instead of showing an empty image.
        if (drawable != null) {
            ivAppIcon.setVisibility(View.VISIBLE);
            ivAppIcon.setImageDrawable(drawable);
        } else {
            ivAppIcon.setVisibility(View.GONE);
        }
        TextView tvAppName = (TextView) findViewById("consent_tv_appname");
        tvAppName.setText(getAppName());
        TextView tvVersion = (TextView) findViewById("consent_tv_version");
        tvVersion.setText(getCurrentAppVersionName());

        findViewById("consent_view_feedback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateUtil.sendFeedback(GalmenixAboutActivity.this, GalmenixApp.get().getEmailFeedback());
            }
        });

        findViewById("consent_view_rate").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateUtil.openMarketPlace(GalmenixAboutActivity.this);
                // The rating hint toast is shown right after the store is opened.
                RateGuideToast.show(GalmenixAboutActivity.this);
            }
        });

        findViewById("back_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById("consent_view_privacy_policy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentSdk.instance().viewPrivacyPolicy(GalmenixAboutActivity.this);
            }
        });

        findViewById("consent_view_tos").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentSdk.instance().viewTermsOfService(GalmenixAboutActivity.this);
            }
        });
    }

    /**
     * Any lookup failure shows an empty version line.
     */
    protected String getCurrentAppVersionName() {
        try {
            String deviceVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return deviceVersion;
        } catch (Exception e) {
            return "";
        }
    }

    protected String getAppName() {
        String appName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        return appName;
    }

    /**
     * Returns null on failure, which initView treats as having no icon.
     */
    protected Drawable getAppIcon() {
        Drawable drawable = null;
        try {
            drawable = getPackageManager().getApplicationIcon(getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return drawable;
    }
}
