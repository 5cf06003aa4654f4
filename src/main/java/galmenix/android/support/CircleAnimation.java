/*
 * Draws one stroked ring that, on start, shrinks from half the view width to 5/16 of that. Over
 * the same 480 ms its stroke thins and its opacity rises and then falls. Three ValueAnimators
 * write the shared fields radius, strokeWidth and alpha. Only the radius listener calls
 * invalidate, so each redraw picks up the latest values of all three. The radii come from
 * onMeasure, so start must run after measurement, because the radius animator captures them when
 * it is first built.
 */
package galmenix.android.support;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class CircleAnimation extends View {


    private Paint paint = new Paint();
    private float radius;
    private float strokeWidth;
    private float alpha;
    private float maxRadius;
    private float minRadius;
    private int width;
    private int height;
    private ValueAnimator radiusAnimator;
    private ValueAnimator strokeWidthAnimator;
    private ValueAnimator alphaAnimator;


    public CircleAnimation(Context context) {
        this(context, null);
    }

    public CircleAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#ffdd3c"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a view 160 px wide gives maxRadius 80 and minRadius (int)25.0 = 25.
        maxRadius = width / 2f;
        minRadius = (int) (maxRadius * 0.3125f); // 5/16

        setMeasuredDimension(width, height);
    }


    public final void start() {
        // The animators are built once and reused, so later starts keep the radii from the first
        // call even if the view is measured again.
        if (radiusAnimator == null) {
            radiusAnimator = ValueAnimator.ofFloat(maxRadius, minRadius);
            radiusAnimator.setDuration(480);
            radiusAnimator.setInterpolator(new DecelerateInterpolator());
            radiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            // The stroke width falls from 6 to 3 px at a steady rate.
            strokeWidthAnimator = ValueAnimator.ofFloat(6f, 3f);
            strokeWidthAnimator.setDuration(480);
            strokeWidthAnimator.setInterpolator(new LinearInterpolator());

            strokeWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    strokeWidth = (float) animation.getAnimatedValue();
                }
            });

            // The three values are spaced evenly in time, so the value reaches 120 at 240 ms and
            // 480 at 480 ms. Opacity therefore rises over the first half and falls over the
            // second.
            alphaAnimator = ValueAnimator.ofFloat(0f, 120f, 480f);
            alphaAnimator.setDuration(480);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    if (animatedValue <= 120) {

                        // Fade-in: a value of 60 gives alpha 0.5.
                        alpha = animatedValue / 120f;
                    }
                    if (animatedValue > 120) {

                        // Fade-out: a value of 300 gives 1 - 180/360 = 0.5, and 480 gives 0.
                        alpha = 1 - (animatedValue - 120f) / 360f;
                    }
                }
            });

        }
        radiusAnimator.start();
        strokeWidthAnimator.start();
        alphaAnimator.start();
    }


    /**
     * end jumps each animator to its final value, which is radius minRadius, stroke 3 and alpha 0.
     */
    public final void end() {
        if (radiusAnimator != null) {
            radiusAnimator.end();
        }
        if (strokeWidthAnimator != null) {
            strokeWidthAnimator.end();
        }
        if (radiusAnimator != null) {
            alphaAnimator.end();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        // Maps alpha from 0–1 onto the Paint's 0–255 range.
        paint.setAlpha((int) (alpha * 255f));
        // The centre is mid-width and at two thirds of the height. width / 2 is integer division,
        // so odd widths round down.
        canvas.drawCircle(width / 2, (float) (height / 1.5), radius, paint);
    }
}
