/*
 * A five-star rating widget that inflates a layout found by name through GalmenixApp and gives
 * each of five clickable normal star images a matching selected overlay image. When attached to a
 * window it waits 150 ms and then animates the normal stars in one after another, 120 ms apart.
 * The first star's entrance starts rounds of a three-circle pulse. A click on a normal star
 * records a count from 1 to 5, fades stars up to that index to their selected image and the rest
 * back to normal, stops the pulse and reports the count to the listener. All delayed work is
 * posted through one Handler, and setters for images and sizes reapply them through initStar.
 */
package galmenix.android.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import galmenix.android.GalmenixApp;

import android.support.v4.content.ContextCompat;

public class RatingBarLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Pulse circles started in sequence by setAnimation and ended by stopAnimation.
     */
    private CircleAnimation circle1, circle2, circle3;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs the view;
     * every delayed step in this class goes through it.
     */
    private Handler handler = new Handler();
    private Context context;
    private ImageView firstSelectedStar, secondSelectedStar, thirdSelectedStar,
            fourthSelectedStar, fifthSelectedStar;
    private ImageView firstNormalStar, secondNormalStar, thirdNormalStar,
            fourthNormalStar, fifthNormalStar;

    private Drawable imgStarNormal;
    private Drawable imgStarSelected;
    /**
     * Set true by stopAnimation and false by set; setAnimation reads it only when deciding whether
     * to schedule another pulse round.
     */
    private boolean checkAnimationStop;
    /**
     * 0 means no star chosen; it is reset to 0 on attach and at the start of every click.
     */
    private int numberOfStar;
    /**
     * Size in pixels for the stars; 0 leaves the layout's own size in place, and starSizeBig
     * applies only to the last star.
     */
    private float starSize;
    private float starSizeBig;

    private OnClickStarListener onClickStarListener;
    /**
     * Filled once by initStar in order from first to fifth, so index i holds star i + 1.
     */
    private List<ImageView> listStarSelected = new ArrayList<>();
    private List<ImageView> listStarNormal = new ArrayList<>();

    public RatingBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // initLayout returns true when inflation or a lookup threw; the listeners and star lists
        // are then skipped.
        if (initLayout(context)) return;
        setOnClickStar();
        initStar();
    }

    public RatingBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (initLayout(context)) return;
        setOnClickStar();
        initStar();
    }

    public RatingBarLayout(Context context) {
        super(context);
        this.context = context;
        if (initLayout(context)) return;
        setOnClickStar();
        initStar();
    }

    @SuppressWarnings("unused")
    public RatingBarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        if (initLayout(context)) return;
        setOnClickStar();
        initStar();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaches the click listeners, which undoes any earlier unableClickListener call.
        setOnClickStar();
        numberOfStar = 0;
        if (handler != null) {
            // The 150 ms delay runs the entrance animation after attachment instead of inside the
            // attach call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAnimation();
                }
            }, 150);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Drops every pending posted runnable, including star entrances, fades and pulse
            // rounds, so none of them run after detach.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public void setOnClickStarListener(OnClickStarListener onClickStarListener) {
        this.onClickStarListener = onClickStarListener;
    }

    /**
     * Returns false on success and true if any step threw. findViewById returning null does not
     * throw, because casting null succeeds, so an id missing from the layout leaves its field null
     * while this still returns false.
     */
    private boolean initLayout(Context context) {
        try {
            inflate(context, GalmenixApp.get().getLayout("ex_view_rating_bar"), this);
            firstNormalStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_first_normal_star"));
            secondNormalStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_second_normal_star"));
            thirdNormalStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_third_normal_star"));
            fourthNormalStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_fourth_normal_star"));
            fifthNormalStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_fifth_normal_star"));

            firstSelectedStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_first_selected_star"));
            secondSelectedStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_second_selected_star"));
            thirdSelectedStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_third_selected_star"));
            fourthSelectedStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_fourth_selected_star"));
            fifthSelectedStar = (ImageView) findViewById(GalmenixApp.get().getViewId("asr_iv_fifth_selected_star"));

            circle1 = (CircleAnimation) findViewById(GalmenixApp.get().getViewId("asr_anim_circle1"));
            circle2 = (CircleAnimation) findViewById(GalmenixApp.get().getViewId("asr_anim_circle2"));
            circle3 = (CircleAnimation) findViewById(GalmenixApp.get().getViewId("asr_anim_circle3"));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Only the normal stars get the listener, which is why onClick compares against the normal
     * star ids. An exception is printed and swallowed, and any stars after the failing one are
     * left without a listener.
     */
    private void setOnClickStar() {
        try {
            firstNormalStar.setOnClickListener(this);
            secondNormalStar.setOnClickListener(this);
            thirdNormalStar.setOnClickListener(this);
            fourthNormalStar.setOnClickListener(this);
            fifthNormalStar.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("UnnecessaryReturnStatement")
    private void initStar() {
        // The empty-list checks make the lists fill only once, because every image and size setter
        // calls initStar again.
        if (listStarNormal != null && listStarNormal.size() == 0) {
            listStarNormal.add(firstNormalStar);
            listStarNormal.add(secondNormalStar);
            listStarNormal.add(thirdNormalStar);
            listStarNormal.add(fourthNormalStar);
            listStarNormal.add(fifthNormalStar);
        }
        if (listStarSelected != null && listStarSelected.size() == 0) {
            listStarSelected.add(firstSelectedStar);
            listStarSelected.add(secondSelectedStar);
            listStarSelected.add(thirdSelectedStar);
            listStarSelected.add(fourthSelectedStar);
            listStarSelected.add(fifthSelectedStar);
        }
        if (listStarNormal != null) {
            for (int i = 0; i < listStarNormal.size(); i++) {
                // The drawable is replaced only after one has been set; until then each star keeps
                // the image from the layout.
                if (imgStarNormal != null) {
                    listStarNormal.get(i).setImageDrawable(imgStarNormal);
                }
                ViewGroup.LayoutParams param = listStarNormal.get(i).getLayoutParams();
                // Example: starSize 40 and starSizeBig 60 make stars 1 to 4 40x40 and star 5
                // 60x60. With starSizeBig 0, all five become 40x40. With starSize 0 and
                // starSizeBig 60, stars 1 to 4 keep their layout size.
                if (starSizeBig == 0 || i != listStarNormal.size() - 1) {
                    if (starSize != 0) {
                        param.width = (int) starSize;
                        param.height = (int) starSize;
                    }
                }
                if (starSizeBig != 0 && i == listStarNormal.size() - 1) {
                    param.width = (int) starSizeBig;
                    param.height = (int) starSizeBig;
                }
            }
        }

        if (listStarSelected != null) {
            for (int i = 0; i < listStarSelected.size(); i++) {
                // The selected overlays are hidden only when a selected drawable has been set;
                // otherwise hideViewStarRate hides them.
                if (imgStarSelected != null) {
                    listStarSelected.get(i).setImageDrawable(imgStarSelected);
                    // set hide all star
                    listStarSelected.get(i).setVisibility(INVISIBLE);
                }
                ViewGroup.LayoutParams param = listStarSelected.get(i).getLayoutParams();
                if (starSizeBig == 0 || i != listStarSelected.size() - 1) {
                    if (starSize != 0) {
                        param.width = (int) starSize;
                        param.height = (int) starSize;
                    }
                }
                if (starSizeBig != 0 && i == listStarNormal.size() - 1) {
                    param.width = (int) starSizeBig;
                    param.height = (int) starSizeBig;
                }
            }
        }
    }

    /**
     * Builds a 320 ms entrance: the star moves from 10 px down to 20 px up and then settles at 0.
     * It also grows from 0.2 to full scale, fades from half to full alpha and turns from -60
     * degrees to 0. It starts timeOut ms later.
     */
    private void setStarAnimation(final ImageView imageView, long timeOut) {
        PropertyValuesHolder transformY = PropertyValuesHolder.ofFloat("translationY", 10, -20, 0);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f);
        PropertyValuesHolder rad = PropertyValuesHolder.ofFloat("rotation", -60, 0f);
        final ObjectAnimator starAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, transformY, alpha, scaleX, scaleY, rad);

        starAnimator.setDuration(320);
        starAnimator.setInterpolator(new DecelerateInterpolator());
        class MyAnimationListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the first star's entrance starts the circle pulse, so the pulse timing
                // follows the first star.
                if (imageView == firstNormalStar) {
                    RatingBarLayout.this.set();
                }
                // The star becomes visible when its animation starts, not when it is scheduled.
                imageView.setVisibility(VISIBLE);
            }
        }

        // Both the listener and the start happen in the posted runnable, so a detach before
        // timeOut stops this entrance from ever running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                starAnimator.addListener(new MyAnimationListener());
                starAnimator.start();
            }
        }, timeOut);
    }

    @SuppressWarnings("WrongConstant")
    @Override
    public void onClick(View v) {
        numberOfStar = 0;
        // Ids are looked up by name on each click. A view matching no id leaves the count at 0,
        // runs no animation and does not stop the pulse, but the listener is still called with 0.
        if (v.getId() == GalmenixApp.get().getViewId("asr_iv_first_normal_star")) {
            numberOfStar = 1;
            animation(firstNormalStar, firstSelectedStar, 0);
            animation(secondSelectedStar, secondNormalStar, 120);
            animation(thirdSelectedStar, thirdNormalStar, 240);
            animation(fourthSelectedStar, fourthNormalStar, 360);
            animation(fifthSelectedStar, fifthNormalStar, 480);
        } else if (v.getId() == GalmenixApp.get().getViewId("asr_iv_second_normal_star")) {
            numberOfStar = 2;
            animation(firstNormalStar, firstSelectedStar, 0);
            animation(secondNormalStar, secondSelectedStar, 120);
            animation(thirdSelectedStar, thirdNormalStar, 240);
            animation(fourthSelectedStar, fourthNormalStar, 360);
            animation(fifthSelectedStar, fifthNormalStar, 480);
        } else if (v.getId() == GalmenixApp.get().getViewId("asr_iv_third_normal_star")) {
            // Example for the third star: stars 1 to 3 fade from normal to selected at 0, 120 and
            // 240 ms, while stars 4 and 5 fade from selected back to normal at 360 and 480 ms.
            numberOfStar = 3;
            animation(firstNormalStar, firstSelectedStar, 0);
            animation(secondNormalStar, secondSelectedStar, 120);
            animation(thirdNormalStar, thirdSelectedStar, 240);
            animation(fourthSelectedStar, fourthNormalStar, 360);
            animation(fifthSelectedStar, fifthNormalStar, 480);
        } else if (v.getId() == GalmenixApp.get().getViewId("asr_iv_fourth_normal_star")) {
            numberOfStar = 4;
            animation(firstNormalStar, firstSelectedStar, 0);
            animation(secondNormalStar, secondSelectedStar, 120);
            animation(thirdNormalStar, thirdSelectedStar, 240);
            animation(fourthNormalStar, fourthSelectedStar, 360);
            animation(fifthSelectedStar, fifthNormalStar, 480);
        } else if (v.getId() == GalmenixApp.get().getViewId("asr_iv_fifth_normal_star")) {
            numberOfStar = 5;
            animation(firstNormalStar, firstSelectedStar, 0);
            animation(secondNormalStar, secondSelectedStar, 120);
            animation(thirdNormalStar, thirdSelectedStar, 240);
            animation(fourthNormalStar, fourthSelectedStar, 360);
            animation(fifthNormalStar, fifthSelectedStar, 480);
        }

        // stop animation
        if (getNumberOfStar() != 0) {
            stopAnimation();
        }

        if (onClickStarListener != null) {
            onClickStarListener.onClickStar(getNumberOfStar());
        }
    }

    /**
     * Fades imageView1 out while growing it to 1.2x over 120 ms. Over 560 ms it fades imageView2
     * in while its scale overshoots and settles. Both start timeOut ms later.
     */
    private void animation(final ImageView imageView1, final ImageView imageView2, long timeOut) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
        PropertyValuesHolder transformAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        final ObjectAnimator objAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView1, scaleX, scaleY, transformAlpha);
        objAnimator.setDuration(120);
        objAnimator.setInterpolator(new DecelerateInterpolator());

        // on scale
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 560);
        animator.setDuration(560);
        // The curve is applied to the value, so reaching 240 does not take exactly 240 ms.
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                       @Override
                                       public void onAnimationUpdate(ValueAnimator animation) {
                                           float value = (float) animation.getAnimatedValue();
                                           float scale;
                                           // The animated value runs from 0 to 560. Up to 240 the
                                           // scale rises linearly from 0 to 1.3; after that it
                                           // falls back to 1.0 at 560. For example, 120 gives 0.65
                                           // and 400 gives 1.3 - (160 / 320) * 0.3 = 1.15.
                                           if (value <= 240) {
                                               scale = value / 240 * 1.3f;
                                           } else {
                                               scale = 1.3f - (((float) value - 240) / (float) 320) * (1.3f - 1f);
                                           }
                                           imageView2.setScaleX(scale);
                                           imageView2.setScaleY(scale);
                                       }
                                   }

        );

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        final ObjectAnimator animatorStar = ObjectAnimator.ofPropertyValuesHolder(imageView2, alpha);
        animatorStar.setDuration(560);
        animatorStar.setInterpolator(new AccelerateDecelerateInterpolator());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The incoming image is made visible before its fade starts, since it may still be
                // INVISIBLE from initStar or hideViewStarRate.
                imageView2.setVisibility(VISIBLE);
                objAnimator.start();
                animatorStar.start();
                animator.start();
                // This is only true on a five-star click. The view stays VISIBLE, but objAnimator
                // still takes its alpha to 0.
                if (imageView1 == fifthNormalStar) {
                    imageView1.setVisibility(VISIBLE);
                }
            }
        }, timeOut);
        // This runs at once, before the posted runnable has started the animator.
        animator.cancel();
    }

    /**
     * start star animation
     */
    private void initAnimation() {

        // Raises the circle container by 11 dp converted to pixels; for example, density 2 gives
        // -22 px.
        findViewById(GalmenixApp.get().getViewId("asr_rl_circle_anim")).setTranslationY(-getPixelDensity(11));

        setStarAnimation(firstNormalStar, 0);
        setStarAnimation(secondNormalStar, 120);
        setStarAnimation(thirdNormalStar, 240);
        setStarAnimation(fourthNormalStar, 360);
        setStarAnimation(fifthNormalStar, 480);

        // Runs at once while the entrances are still pending, so no selected overlay shows during
        // the entrance.
        hideViewStarRate();
    }

    private void hideViewStarRate() {
        firstSelectedStar.setVisibility(INVISIBLE);
        secondSelectedStar.setVisibility(INVISIBLE);
        thirdSelectedStar.setVisibility(INVISIBLE);
        fourthSelectedStar.setVisibility(INVISIBLE);
        fifthSelectedStar.setVisibility(INVISIBLE);
    }

    // send animation to circle view
    private void setAnimation(final int count, final long delay) {
        if (handler == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle1.start();
            }
        }, delay);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle2.start();
            }
        }, 160 + delay);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                circle3.start();
            }
        }, 320 + delay);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With count 3 from set, rounds run for counts 3, 2, 1 and 0, which is four
                // rounds. Each round's first circle starts 1480 ms after the previous round's
                // first circle. The flag is read only here, so circles already posted for the
                // current round still start after stopAnimation.
                if (!checkAnimationStop && count != 0) {
                    setAnimation(count - 1, delay);
                }
            }
        }, 680 + delay);
    }


    /**
     * Stop Animation
     */
    public void stopAnimation() {
        // Besides the public use, onClick calls this after any recognized star click.
        checkAnimationStop = true;
        circle1.end();
        circle2.end();
        circle3.end();
    }

    /**
     * Removes the star click listeners; the next onAttachedToWindow puts them back.
     */
    public void unableClickListener() {
        firstNormalStar.setOnClickListener(null);
        secondNormalStar.setOnClickListener(null);
        thirdNormalStar.setOnClickListener(null);
        fourthNormalStar.setOnClickListener(null);
        fifthNormalStar.setOnClickListener(null);
    }

    /**
     * Clears the stop flag and begins the pulse 800 ms later; the first star's entrance calls this
     * when it starts.
     */
    private void set() {
        checkAnimationStop = false;
        setAnimation(3, 800);
    }

    /**
     * Receives 1 to 5 for a recognized star click, or 0 otherwise.
     */
    public interface OnClickStarListener {
        void onClickStar(int numberOfStar);
    }

    /**
     * Converts density-independent units to pixels, rounding to the nearest pixel.
     */
    private int getPixelDensity(int pixel) {
        return Math.round(pixel * getContext().getResources().getDisplayMetrics().density);
    }

    public int getNumberOfStar() {
        return numberOfStar;
    }

    /**
     * Stores the count only. The stars do not change, and attaching or the next click overwrites
     * the value.
     */
    public void setNumberOfStar(int numberOfStar) {
        this.numberOfStar = numberOfStar;
    }


    public void setImgStarNormal(int imgStarNormal) {
        // Resolves the resource with the stored context, then initStar reapplies the image to all
        // five normal stars.
        this.imgStarNormal = ContextCompat.getDrawable(context, imgStarNormal);
        initStar();
    }

    public void setImgStarNormal(Drawable imgStarNormal) {
        this.imgStarNormal = imgStarNormal;
        initStar();
    }

    public void setImgStarSelected(int imgStarSelected) {
        // After initStar runs with a selected drawable set, the overlays are hidden again as well.
        this.imgStarSelected = ContextCompat.getDrawable(context, imgStarSelected);
        initStar();
    }

    public void setImgStarSelected(Drawable imgStarSelected) {
        this.imgStarSelected = imgStarSelected;
        initStar();
    }

    public void setStarSize(float starSize) {
        this.starSize = starSize;
        initStar();
    }

    public void setStarSize(int starSize) {
        // getDimension returns the resource's size already converted to pixels, so it is stored
        // like the float overload.
        this.starSize = context.getResources().getDimension(starSize);
        initStar();
    }

    public void setStarSizeBig(float starSize) {
        this.starSizeBig = starSize;
        initStar();
    }

    public void setStarSizeBig(int starSize) {
        // This sets only the last star's size; stars 1 to 4 keep using starSize.
        this.starSizeBig = context.getResources().getDimension(starSize);
        initStar();
    }

}
