/*
 * Shows a full-screen toast inviting the user to rate the app, with the app's label filled into
 * its text. A static entry point builds an instance, which inflates a layout looked up by name and
 * binds the description, hand and bottom views. Showing starts the animations at once: the bottom
 * section fades in over 800 ms, and 400 ms later the hand fades out while sliding up, three times
 * in a row. A main-thread handler then posts, after the given delay, a separate long, full-screen
 * Toast that carries the inflated view.
 */
package galmenix.android.support;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Objects;

import galmenix.android.GalmenixApp;
import galmenix.android.base.AppAnimatorListener;

public class RateGuideToast extends Toast {

    private final ViewGroup viewGroup;
    /**
     * Held weakly; every later use goes through get(), including the delayed toast and each repeat
     * of the hand animation.
     */
    private WeakReference<Context> context;
    private ImageView handGuide;
    private View bottomRate;
    /**
     * Completed runs of the hand animation; the end listener stops repeating once this reaches 3.
     */
    private int countRunAnim = 0;

    private RateGuideToast(Context context) {
        super(context);
        this.context = new WeakReference<>(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id is resolved from a resource name at runtime, and it is inflated with no
        // parent because it becomes a toast's content view, not part of an existing hierarchy.
        this.viewGroup = (ViewGroup) Objects.requireNonNull(inflater).inflate(GalmenixApp.get().getLayout("ex_view_rate_guide"), null);
        initViews(this.viewGroup);

    }

    /**
     * Each call builds a fresh instance, so repeated calls create independent toasts, each with
     * its own animation counter.
     */
    public static void showDelay(Context context, long delayTime) {
        new RateGuideToast(context).showDelay(delayTime);
    }

    public static void show(Context context) {
        showDelay(context, 0);
    }

    /**
     * Init views
     */
    private void initViews(ViewGroup viewGroup) {
        Context context = this.context.get();

        final TextView tvDesc = viewGroup.findViewById(GalmenixApp.get().getViewId("rga_tv_rate_desc"));
        // If the label lookup fails the name is empty, giving "Like ? Give us 5 stars!".
        tvDesc.setText(String.format("Like %s? Give us 5 stars!", getAppName(this.context.get())));
        this.handGuide = viewGroup.findViewById(GalmenixApp.get().getViewId("rga_iv_hand"));
        this.bottomRate = viewGroup.findViewById(GalmenixApp.get().getViewId("rga_layout_bottom"));
    }


    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Start animations and show the rating guide toast after a delay
     */
    private void showDelay(long delayTime) {
        // Animations begin now rather than when the toast appears, so with a long delay they can
        // finish before the view is visible.
        animateViews();
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new Toast carries the view rather than this instance; FILL gravity with
                    // zero offsets stretches it over the screen, shown for the long duration.
                    Toast toast = new Toast(context.get());
                    toast.setGravity(Gravity.FILL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(viewGroup);
                    toast.show();
                }
            }, delayTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void animateViews() {
        alphaAppear(this.bottomRate);
        // Posting on the hand view defers the hand motion by 400 ms, partway through the 800 ms
        // fade of the bottom section.
        this.handGuide.postDelayed(new Runnable() {
            @Override
            public void run() {
                handTipAnimation();
            }
        }, 400);
    }

    /**
     * Animate alpha view from 0 to 1.
     */
    private void alphaAppear(View view) {
        ValueAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.play(alpha);
        alpha.setDuration(800);
        alpha.start();
    }

    /**
     * Animate hand view and alpha
     */
    private void handTipAnimation() {
        this.handGuide.setVisibility(View.VISIBLE);
        WindowManager window = (WindowManager) context.get().getSystemService(Context.WINDOW_SERVICE);
        // Travel distance is the screen height minus a 200 dp margin converted to pixels and
        // rounded; e.g. density 2.0 gives 200 * 2.0 + 0.5 = 400.5, cast to 400, so on a 1920 px
        // screen the hand rises 1520 px.
        int screenHeight = window.getDefaultDisplay().getHeight();
        int bottomPadding = 200;
        int bottomPaddingInPixel = (int) (bottomPadding * context.get().getResources().getDisplayMetrics().density + 0.5f);
        screenHeight -= bottomPaddingInPixel;
        ValueAnimator alpha = ObjectAnimator.ofFloat(this.handGuide, "alpha", 1f, 0f);
        // Animating from 0 to a negative translation lifts the hand upward, and each run restarts
        // from 0, so the position needs no reset between runs.
        ValueAnimator translateY = ObjectAnimator.ofObject(this.handGuide, "translationY", new FloatEvaluator(), 0, -screenHeight);
        alpha.setDuration(800);
        translateY.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, translateY);
        animatorSet.addListener(new AppAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    handGuide.clearAnimation();
                    // The count becomes 1, 2, then 3 after successive runs and only the first two
                    // ends restart, so the hand animates three times; alpha is set back to 1
                    // because each run leaves it at 0.
                    countRunAnim++;
                    if (countRunAnim < 3) {
                        handGuide.setAlpha(1);
                        handTipAnimation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animatorSet.start();
    }
}
