/*
 * Checks the rules of four custom views on their own, with no screen around them.
 * DuMaxHeightRecyclerView caps its measured height at a resource default or at its maxHeight
 * attribute. FontTextView picks its typeface from a fontType attribute, which Robolectric's legacy
 * typeface shadow lets the test read back as family and style. DuRecorderViewPager ignores a
 * touch-down while scrolling is off. DuSwitchButton's click is swallowed by an interceptor that
 * returns true, and setChecked changes the state without telling the listener.
 */
package com.dravelor.recorder.screen.recorder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Rules of the recorder's own views that its screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecorderViewsTest {

    @Test
    public void maxHeightListIsCappedByItsAttributeOrTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        DuMaxHeightRecyclerView byDefault = new DuMaxHeightRecyclerView(app);
        // The height is offered at exactly three times the default cap, so a measured height equal
        // to the cap shows the cap was applied.
        int limit = app.getResources().getDimensionPixelOffset(R.dimen.durec_recycler_view_default_max_height);
        byDefault.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(limit * 3, View.MeasureSpec.EXACTLY));
        assertEquals(limit, byDefault.getMeasuredHeight());

        // Setting maxHeight to 50px replaces the default cap for this instance.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxHeight, "50px").build();
        DuMaxHeightRecyclerView byAttribute = new DuMaxHeightRecyclerView(app, attrs);
        // An exact 40 px, below the 50 px cap, is kept as it is.
        byAttribute.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        assertEquals(40, byAttribute.getMeasuredHeight());
        // With an unspecified height, the only bound is the attribute's 50 px.
        byAttribute.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(byAttribute.getMeasuredHeight() <= 50);
    }

    @Test
    public void fontTextViewTakesItsFontTypeAttribute() {
        Application app = RuntimeEnvironment.getApplication();
        // A fontType of "3" gives the sans-serif family with style 1, which is bold.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.fontType, "3").build();
        assertEquals("sans-serif/1", font(new FontTextView(app, attrs).getTypeface()));
        // without the attribute: type 2, medium
        assertEquals("sans-serif-medium/0", font(new FontTextView(app, Robolectric.buildAttributeSet().build()).getTypeface()));
    }

    /**
     * Reads the family and style that Robolectric's legacy typeface shadow records, formatted as
     * "family/style", for example "sans-serif-medium/0".
     */
    private static String font(Typeface typeface) {
        ShadowLegacyTypeface.FontDesc desc = ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription();
        return desc.getFamilyName() + "/" + desc.getStyle();
    }

    @Test
    public void pagerWithScrollingOffTakesNoSwipe() {
        DuRecorderViewPager pager = new DuRecorderViewPager(RuntimeEnvironment.getApplication());
        // With scrolling off, neither intercepting nor handling the touch-down claims it, so a
        // swipe never starts.
        pager.setScrollable(false);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
    }

    @Test
    public void switchClickIsConsumedByItsInterceptorAndOtherwiseToggles() {
        DuSwitchButton button = new DuSwitchButton(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener write the value it was given.
        final boolean[] heard = new boolean[1];
        button.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton view, boolean isChecked) {
                heard[0] = isChecked;
            }
        });
        // An interceptor returning true consumes the click, so the button stays unchecked after
        // performClick.
        button.setClickInterceptor(new DuSwitchButton.OnClickInterceptor() {
            @Override
            public boolean onClickIntercept(boolean isChecked) {
                return true;
            }
        });
        button.performClick();
        assertFalse(button.getCheckStatus());
        // With the interceptor removed, a click toggles the button to checked and the listener
        // hears true.
        button.setClickInterceptor(null);
        button.performClick();
        assertTrue(button.getCheckStatus());
        assertTrue(heard[0]);
        // setChecked changes the state without telling the listener
        button.setChecked(false);
        assertTrue(heard[0]);
        assertFalse(button.getCheckStatus());
    }
}
