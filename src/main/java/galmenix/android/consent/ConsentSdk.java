package galmenix.android.consent;

import android.content.Context;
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
}
