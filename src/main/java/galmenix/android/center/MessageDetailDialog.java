/*
 * Builds a title-less dialog on a transparent background that shows one message: an icon or a
 * banner, the title, a link-clickable body and an optional call-to-action button. The constructor
 * first inflates and fills the view, then creates the dialog around it. show sizes the window to
 * full width and centres it. The button's click tracks analytics, dismisses the dialog and opens
 * the resolved deep link.
 */
package galmenix.android.center;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import galmenix.android.GalmenixApp;

public class MessageDetailDialog {
    private Dialog dialog;

    public MessageDetailDialog(Context context, Message message) {
        View view = inflateViews(context, message);

        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.create();
    }

    private View inflateViews(final Context context, Message message) {
        View view = LayoutInflater.from(context).inflate(
                Util.getLayout(context, "msc_dialog_message_detail"), null);
        TextView tvTitle = view.findViewById(Util.getViewId(context, "msc_dialog_title"));
        TextView tvBody = view.findViewById(Util.getViewId(context, "msc_dialog_body"));
        ImageView ivIcon = view.findViewById(Util.getViewId(context, "msc_dialog_icon"));
        final TextView tvCta = view.findViewById(Util.getViewId(context, "msc_dialog_cta"));
        ImageView ivBanner = view.findViewById(Util.getViewId(context, "msc_dialog_banner"));

        /**
         * Load default icon;
         */
        Drawable drawableDefault = Util.getAppIcon(context);

        /**
         * Image loader;
         */
        MessageImageLoader imageLoader = MessageCenter.get(context).getImageLoader();

        // No icon URL uses the app's own icon; otherwise the configured image loader fetches the
        // icon.
        if (TextUtils.isEmpty(message.getIcon())) {
            ivIcon.setImageDrawable(drawableDefault);
        } else {
            imageLoader.inflateIcon(ivIcon, message.getIcon());
        }

        // A banner replaces the icon: the icon is hidden and the banner is shown instead.
        if (TextUtils.isEmpty(message.getBanner())) {
            ivBanner.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.GONE);
            ivBanner.setVisibility(View.VISIBLE);
            imageLoader.inflateBanner(ivBanner, message.getBanner());
            int width = GalmenixApp.get().getScreenWidth();
            // Full width with a 16:9 height; integer division runs first, e.g. width 1080 gives
            // 1080 / 16 = 67, then 67 * 9 = 603 pixels.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, width / 16 * 9);
            ivBanner.setLayoutParams(layoutParams);
            ivBanner.requestLayout();
        }

        tvTitle.setText(message.getTitle());

        String body = message.getBody();
        // LinkMovementMethod makes any link spans in the body text respond to taps.
        tvBody.setMovementMethod(LinkMovementMethod.getInstance());
        tvBody.setText(body);


        List<String> links = Util.extractLinks(body);
        String button = message.getButton();

        // Fall back to the first link in the body when no deep link is set
        String deepLink = message.getDeepLink();
        // With no deep link set, the first link extracted from the body becomes the target; with
        // neither, the button is hidden below.
        if (TextUtils.isEmpty(deepLink) && links != null && !links.isEmpty()) {
            deepLink = links.get(0);
        }

        Class<?> activity = null;
        try {
            // The deep link is also tried as a class name. A URL or a null value throws and leaves
            // activity null, and openDeepLink then receives both the string and that class.
            activity = Class.forName(deepLink);
        } catch (Exception ignore) {
        }
        /**
         * Show the call-to-action button only when there is a link
         */
        if (TextUtils.isEmpty(deepLink)) {
            tvCta.setVisibility(View.GONE);
        } else {
            // An empty button text falls back to a string resource looked up by name in the app's
            // package.
            tvCta.setText(TextUtils.isEmpty(button) ? context.getString(
                    context.getResources().getIdentifier(
                            "msc_detail_dialog_cta_default",
                            "string", context.getPackageName())) : button);

            final Class<?> finalActivity = activity;
            final String finalDeepLink = deepLink;
            tvCta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageAnalytics messageAnalytics = MessageCenter.get(context).getMessageAnalytics();
                    if(messageAnalytics != null) {
                        messageAnalytics.trackDialogButtonClick("MSC_DIALOG_BUTTON_CLICK");
                    }
                    // The dialog is dismissed before the link opens.
                    dimiss();
                    Util.openDeepLink(context, finalDeepLink, finalActivity);
                }
            });
        }
        return view;
    }

    void show() {
        if(dialog != null) {
            Window dialogWindow = dialog.getWindow();
            dialog.show();
            // Window size set after show() takes effect: the last call leaves full width with a
            // height that wraps the content, centred on screen.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }

    void dimiss() {
        // Only a showing dialog is dismissed, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
