/*
 * Builds and shows a dialog whose body holds the policy URL and the email address as tappable
 * links, under a custom title, with one OK button that only closes it.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Shows the privacy policy's link and the contact address in a dialog.
 */
public class PrivacyPolicyDialog {
    public static AlertDialog show(Context context, String title, int titleColor, int textColor,
                                   String email, String policyUrl) {
        TextView text = new TextView(context);
        int padding = ActivityUtils.dpToPx(context, 20.0F);
        // No bottom padding, because the dialog's button row follows the text.
        text.setPadding(padding, padding, padding, 0);
        text.setTextColor(textColor);
        text.setText(policyUrl + "\n\n" + email);
        // Linkify turns the URL and the address into link spans, and LinkMovementMethod is what
        // lets taps on them open the link.
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        TextView titleView = new TextView(context);
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(20);
        titleView.setText(title);
        return new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
