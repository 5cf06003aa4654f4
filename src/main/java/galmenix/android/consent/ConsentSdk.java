package galmenix.android.consent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import galmenix.android.GalmenixApp;

/**
 * The user's consent to the app's policies, shown on the launcher before the first start.
 */
public class ConsentSdk {
    private static final ConsentSdk INSTANCE = new ConsentSdk();

    public static ConsentSdk instance() {
        return INSTANCE;
    }

    /**
     * Puts the agreement text, which the start button accepts, into the policy view.
     */
    public void inflateAgreementString(Context context, TextView textView) {
        textView.setText(context.getString(GalmenixApp.get().getString("consent_agreement")));
    }

    public void viewPrivacyPolicy(Context context) {
        openPage(context, "consent_privacy_policy_url");
    }

    public void viewTermsOfService(Context context) {
        openPage(context, "consent_terms_of_service_url");
    }

    private void openPage(Context context, String urlName) {
        String url = context.getString(GalmenixApp.get().getString(urlName));
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
