/*
 * Builds a title-less dialog on a transparent background that shows a video message as a 16:9
 * thumbnail with a title. Tapping anywhere on the content tracks a video click, dismisses the
 * dialog and opens the message's deep link with Util.openUrl. Construction, sizing and dismissal
 * follow the same steps as MessageDetailDialog.
 */
package galmenix.android.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

public class MessageVideoDialog {
    private Dialog dialog;

    MessageVideoDialog(Context context, Message message) {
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
        View view = LayoutInflater.from(context).inflate(Util.getLayout(context, "msc_dialog_message_video"), null);
        TextView tvTitle = view.findViewById(Util.getViewId(context, "msc_video_title"));
        ImageView ivThumbnails = view.findViewById(Util.getViewId(context, "msc_video_thumbnails"));
        // Thumbnail height is 9/16 of the screen width, multiplied first, e.g. 1080 * 9 / 16 = 607
        // pixels. The cast needs an Activity context; any other context throws, the exception is
        // caught and the layout keeps its own size.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, width * 9/16);
            ivThumbnails.setLayoutParams(layoutParams);
            ivThumbnails.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No banner paints a default colour resource looked up by name. With a banner, the
        // loader's icon method loads it, and a missing loader leaves the thumbnail unfilled.
        if (TextUtils.isEmpty(message.getBanner())) {
            ivThumbnails.setBackgroundColor(ContextCompat.getColor(context,
                    context.getResources().getIdentifier("msc_video_dialog_banner_default", "color",
                    context.getPackageName())));
        } else {
            MessageImageLoader imageLoader = MessageCenter.get(context).getImageLoader();
            if(imageLoader != null) imageLoader.inflateIcon(ivThumbnails, message.getBanner());
        }

        tvTitle.setText(message.getTitle());

        // Captured as a final value for the click listener; it may be empty and is passed to
        // openUrl as is.
        final String deepLink = message.getDeepLink();
        // The listener sits on the root view, so the whole dialog content acts as one button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageAnalytics messageAnalytics = MessageCenter.get(context).getMessageAnalytics();
                if(messageAnalytics != null) {
                    messageAnalytics.trackVideoClick("MSC_VIDEO_CLICK");
                }
                dimiss();
                Util.openUrl(context, deepLink);
            }
        });
        return view;
    }

    void show() {
        if(dialog != null) {
            Window dialogWindow = dialog.getWindow();
            dialog.show();
            // Window size set after show() takes effect; the last call leaves full width with a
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
