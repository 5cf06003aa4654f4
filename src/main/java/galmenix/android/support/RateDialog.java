/*
 * Presents a star-rating dialog whose choice leads to either the store or feedback email. The
 * static helpers build the dialog with a listener. For 4 or more stars, it records "app_rated" in
 * the app's shared preferences, opens the store and shows a guide toast 1.5 s later. For fewer
 * stars, it opens feedback email. show and showDelay do nothing once "app_rated" is set, while
 * create always builds a dialog. The last built dialog is kept in a static field, which the
 * listeners use to dismiss it.
 */
package galmenix.android.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import galmenix.android.GalmenixApp;

public class RateDialog {

    private static RateDialog rateDialog;

    private Dialog dialog;

    public RateDialog(Context context, final RateViewListener listener) {
        // The layout and view ids are resolved by name through GalmenixApp.
        View view = LayoutInflater.from(context).inflate(GalmenixApp.get().getLayout("ex_view_rate"), null);
        RatingBarLayout layout = (RatingBarLayout) view.findViewById(GalmenixApp.get().getViewId("asr_view_rate_bar"));
        layout.setOnClickStarListener(new RatingBarLayout.OnClickStarListener() {
            @Override
            public void onClickStar(int numberStar) {
                // With a null listener, star taps do nothing.
                if (listener == null) return;
                // Example: 4 or 5 stars call onRate; 1 to 3 call onFeedback.
                if (numberStar >= 4) {
                    listener.onRate();
                    return;
                }
                listener.onFeedback();
            }
        });

        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.create();
    }

    public void show() {
        if (dialog != null) {
            Window window = dialog.getWindow();
            dialog.show();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This second setLayout replaces the first, leaving the window full width and as tall
            // as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // dialog is always set by the constructor, so a listener can be attached before show.
        dialog.setOnDismissListener(listener);
    }

    public void dimiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface RateViewListener {
        void onRate();

        void onFeedback();
    }

    public static void show(final Context context) {
        final SharedPreferences sdf = GalmenixApp.get().getSharedPreferences();
        // Nothing is shown once the user has rated.
        if (sdf.getBoolean("app_rated", false)) return;

        create(context).show();
    }

    /** The rate dialog whose stars lead to the store (and mark the app rated) or to the feedback mail. */
    public static RateDialog create(final Context context) {
        final SharedPreferences sdf = GalmenixApp.get().getSharedPreferences();
        // The listener reaches the dialog through the static field, which holds the most recently
        // built dialog.
        rateDialog = new RateDialog(context, new RateViewListener() {
            @Override
            public void onRate() {
                // The flag is saved before the store opens, so show and showDelay stop offering
                // the dialog.
                sdf.edit().putBoolean("app_rated", true).apply();
                rateDialog.dimiss();
                RateUtil.openMarketPlace(context);
                RateGuideToast.showDelay(context, 1500L);
            }

            @Override
            public void onFeedback() {
                // Feedback does not set the flag, so the dialog can be offered again later.
                RateUtil.sendFeedback(context, GalmenixApp.get().getEmailFeedback());
                rateDialog.dimiss();
            }
        });
        return rateDialog;
    }

    public static void showDelay(final Context context) {
        final SharedPreferences sdf = GalmenixApp.get().getSharedPreferences();
        if (sdf.getBoolean("app_rated", false)) return;

        rateDialog = new RateDialog(context, new RateViewListener() {
            @Override
            public void onRate() {
                sdf.edit().putBoolean("app_rated", true).apply();
                rateDialog.dimiss();
                RateUtil.openMarketPlace(context);
                RateGuideToast.showDelay(context, 1500L);
            }

            @Override
            public void onFeedback() {
                RateUtil.sendFeedback(context, GalmenixApp.get().getEmailFeedback());
                rateDialog.dimiss();
            }
        });
        // A Handler built this way binds to the calling thread's Looper, so showDelay must be
        // called from a thread that has one, normally the main thread.
        Handler mHandler = new Handler();
        // Shows the dialog 700 ms later. Any exception raised while showing it is printed and the
        // dialog is skipped.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rateDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 700);
    }

}
