/*
 * Preloads one native ad for an exit prompt and shows it in a dialog anchored to the bottom of the
 * screen. loadAd must run first: when the network is up and remote config allows it, loadAd
 * fetches the ad and stores the result in a static field. isNeedShow checks that field and show
 * reads it. show inflates a layout looked up by name, fills it with the stored ad through intAd,
 * and wires a quit button that closes the dialog and finishes the activity. show also caches the
 * screen width in a static field so that intAd can size the media area.
 */
package galmenix.android.view.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

import galmenix.android.GalmenixApp;

public class ExitAdDialog {
    /**
     * Screen width in pixels, written by show just before intAd reads it. If the metrics lookup
     * has never succeeded it stays 0, which makes the media area 0 pixels tall.
     */
    private static int widthScreen;
    private static String TAG = "ExitAdRateDialog";

    /**
     * Shared by all callers and null until a load succeeds. Once set, every later show reuses it.
     */
    private static UnifiedNativeAd unifiedNativeAd;

    /**
     * Returns without requesting anything when offline or when the remote flag gad_nt_exit_live is
     * false; the flag defaults to true when absent. The request is asynchronous, so the ad exists
     * only after the listener below fires.
     */
    public static void loadAd(Context context) {
        if (!GalmenixApp.get().isNetworkConnected()) {
            return;
        }
        RxConfigNode rxConfigNode1 = RxConfigApp.get().getNode1();
        if (!rxConfigNode1.getBool("gad_nt_exit_live", true)) {
            return;
        }
        String amId = rxConfigNode1.getEString("gad_nt_exit");
        // An empty configured unit id falls back to the fixed id in the literal; otherwise the
        // remote value is used.
        AdLoader adLoader = new AdLoader.Builder(context, TextUtils.isEmpty(amId) ? "ca-app-pub-0000000000000000/0000000000" : amId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Log.i(TAG, "onUnifiedNativeAdLoaded");
                        // Kept in a static field until a later load replaces and destroys it.
                        if (ExitAdDialog.unifiedNativeAd != null && ExitAdDialog.unifiedNativeAd != unifiedNativeAd) {
                            ExitAdDialog.unifiedNativeAd.destroy();
                        }
                        ExitAdDialog.unifiedNativeAd = unifiedNativeAd;
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Resolves a view id by name at run time and returns 0 when the app package has no id of that
     * name.
     */
    private static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }


    /**
     * True once any ad has loaded, and it stays true because nothing here clears the field.
     */
    public static boolean isNeedShow() {
        return unifiedNativeAd != null;
    }

    /**
     * Only an Activity can host the dialog and be finished by the quit button, so any other
     * context returns quietly. A finishing or destroyed activity is skipped as well, since a
     * window cannot be shown there.
     */
    public static void show(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        try {
            final Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.i("RateMaker", "Activity Die!");
                return;
            }

            final String packageName = context.getPackageName();
            try {
                // If this lookup fails, the width cached by an earlier call stays in use.
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                widthScreen = metrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }

            final Dialog dialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View adLayout = inflater.inflate(context.getResources().getIdentifier("ex_ad_exit_view", "layout", packageName), null, false);
            // The ad views are filled before the dialog is shown. When no ad is stored, the ad
            // containers are only emptied and the dialog still appears with its quit button.
            intAd(context, adLayout);

            // Quitting both cancels the dialog and finishes the activity, so leaving the screen
            // goes through this button.
            adLayout.findViewById(context.getResources().getIdentifier("tv_quit", "id", packageName))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            activity.finish();
                        }
                    });

            Window wd = dialog.getWindow();
            if (wd != null) {
                wd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The title feature is requested before setContentView, because Dialog accepts feature
            // requests only before content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(adLayout);
            dialog.setCancelable(true);
            dialog.create();
            dialog.show();
            // The layout is set after show, once the window is attached. The second call replaces
            // the first, leaving the window at full width and content height, with gravity at the
            // bottom.
            wd.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            wd.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wd.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Show rate dialog error!");
        }
    }

    /**
     * Binds the stored ad into views found by name in the inflated layout. The content block is
     * moved into a new UnifiedNativeAdView, which is then added to the root container. The
     * headline, body, icon, button and media views are registered with that view so the ad SDK can
     * tie them to the ad.
     */
    private static void intAd(Context context, View adLayout) {
        try {
            ImageView mLayoutIcon = (ImageView) adLayout.findViewById(getId(context, "native_ad_icon"));
            LinearLayout mLayoutMediaView = (LinearLayout) adLayout.findViewById(getId(context, "native_layout_media"));
            TextView mNativeTitle = (TextView) adLayout.findViewById(getId(context, "native_ad_title"));
            TextView mNativeBody = (TextView) adLayout.findViewById(getId(context, "native_ad_body"));
            Button mNativeCTA = (Button) adLayout.findViewById(getId(context, "native_cta"));
            RelativeLayout mLayoutContentAd = (RelativeLayout) adLayout.findViewById(getId(context, "layout_content_ad"));
            LinearLayout mLayoutRootAd = (LinearLayout) adLayout.findViewById(getId(context, "root_ad_view"));


            // Media height keeps a 16:9 ratio to the screen width with integer division. For a
            // width of 1080: 1080 / 16 = 67, and 67 * 9 = 603 pixels.
            mLayoutMediaView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthScreen / 16 * 9));
            mLayoutMediaView.requestLayout();
            // Both containers are cleared first so a repeated bind does not stack old media or ad
            // views. This also runs when no ad is stored, which leaves the ad area empty.
            mLayoutMediaView.removeAllViews();
            mLayoutRootAd.removeAllViews();
            if (unifiedNativeAd == null) {
                return;
            }
            mNativeTitle.setText(unifiedNativeAd.getHeadline());
            mNativeBody.setText(unifiedNativeAd.getBody());
            mNativeCTA.setText(unifiedNativeAd.getCallToAction());

            UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(context);
            unifiedNativeAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            MediaView admobMediaView = new MediaView(context);
            mLayoutMediaView.addView(admobMediaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final NativeAd.Image icon = unifiedNativeAd.getIcon();
            // Without an icon drawable, the icon slot is hidden rather than shown blank.
            if (icon != null && icon.getDrawable() != null) {
                mLayoutIcon.setImageDrawable(icon.getDrawable());
            } else {
                mLayoutIcon.setVisibility(View.GONE);
            }

            unifiedNativeAdView.setHeadlineView(mNativeTitle);
            unifiedNativeAdView.setMediaView(admobMediaView);
            unifiedNativeAdView.setCallToActionView(mNativeCTA);
            unifiedNativeAdView.setBodyView(mNativeBody);
            unifiedNativeAdView.setIconView(mLayoutIcon);
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);
            // The content block must be detached from its current parent first, because a view can
            // have only one parent and addView throws otherwise.
            ViewGroup viewGroup = (ViewGroup) mLayoutContentAd.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mLayoutContentAd);
            }
            unifiedNativeAdView.addView(mLayoutContentAd);
            mLayoutRootAd.addView(unifiedNativeAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
