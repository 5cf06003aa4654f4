/*
 * Robolectric tests of the personalized watermark: each test starts from a record-mode
 * WatermarkConfig that has just been reset. The settings screen and the three editors are built
 * until setup throws Resources.NotFoundException, and assertThrownAt checks where in each class
 * the throw happened. Views made before the throw stay readable through the returned activity. The
 * item test drives one WatermarkConfig through add, edit, replace and commit, and renders the
 * items in a PersonalizedWaterMarkView. It then drags one item, confirms, and resets the config so
 * that get() reads back what was stored.
 */
package com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize;

import static com.dravelor.recorder.screen.recorder.main.picture.picker.HiddenResourceStop.assertThrownAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.recorder.permission.TransparentActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.ImageWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.TextWatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkItem;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkTextEditActivity;
import com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.view.PersonalizedWaterMarkView;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** The personalized watermark: its settings screen from the intent that opens it, its editors, and its items stored, shown and read back. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {
    /**
     * The Robolectric application, used for the files directory, strings, resources and intents in
     * every test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The mode is set before reset so that every test starts on the record-mode watermark,
        // whatever mode an earlier test switched to.
        WatermarkConfig.setMode(WatermarkConfig.Mode.RECORD);
        WatermarkConfig.reset();
    }

    /**
     * Writes an all-black PNG of the requested size into the app's files directory and returns its
     * absolute path. The size matters later: the 100-pixel-wide replacement is told apart from the
     * 200-pixel-wide original by its drawable's width.
     */
    private String picture(String name, int width, int height) throws Exception {
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /**
     * Builds WatermarkSettingActivity from the intent, expects setup to throw NotFoundException
     * from the given position in that class, and returns the activity anyway so its views created
     * before the throw can be checked.
     */
    private Activity openAndStop(Intent intent, int line) {
        ActivityController<WatermarkSettingActivity> screen = Robolectric.buildActivity(WatermarkSettingActivity.class, intent);
        assertThrownAt(assertThrows(Resources.NotFoundException.class, screen::setup), WatermarkSettingActivity.class, line);
        return screen.get();
    }

    @Test
    public void settingScreenTurnsTheWatermarkOnAndOffThenStopsAtItsHiddenListSpace() {
        // Enabled is stored before the screen is built so the toggle and preview start in the on
        // state checked below.
        WatermarkConfig.setEnabled(true);
        AppSettings.setShowDragGuide(false);
        Activity caller = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        // The intent is taken from what startRecordMode actually starts, so the test opens the
        // screen with the exact extras that method puts in.
        WatermarkSettingActivity.startRecordMode(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        // the toggle and the preview are made from the stored state, then the list's item space
        // is read from an id (WatermarkSettingActivity.java:321)
        Activity screen = openAndStop(intent, 321);
        assertEquals(app.getString(R.string.durec_personalized_record_watermark),
                ((TextView) screen.findViewById(R.id.wartermark_title)).getText().toString());
        DuSwitchButton toggle = (DuSwitchButton) screen.findViewById(R.id.switch_button);
        View preview = screen.findViewById(R.id.watermark_preview);
        assertTrue(toggle.getCheckStatus());
        assertEquals(View.VISIBLE, preview.getVisibility());

        toggle.performClick();
        assertFalse(WatermarkConfig.isEnabled());
        assertEquals(View.INVISIBLE, preview.getVisibility());
        // Turning the watermark off is checked straight after the click, but after turning it back
        // on the main looper is idled before the state and visibility are read.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WatermarkConfig.isEnabled());
        assertEquals(View.VISIBLE, preview.getVisibility());

        // the live watermark is stored apart: off here
        Intent live = new Intent(app, WatermarkSettingActivity.class).putExtra("mode", "mode_live");
        screen = openAndStop(live, 321);
        assertTrue(WatermarkConfig.isLiveMode());
        assertFalse(((DuSwitchButton) screen.findViewById(R.id.switch_button)).getCheckStatus());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.watermark_preview).getVisibility());

        // without a mode the screen closes at once
        assertTrue(Robolectric.buildActivity(WatermarkSettingActivity.class, new Intent(app, WatermarkSettingActivity.class))
                .setup().get().isFinishing());
    }

    @Test
    public void editorsStopAtTheirHiddenLabels() {
        // The text and image editors share the simple name WatermarkStyleEditActivity, so both are
        // fully qualified. "extra_text" carries the text for one and a picture path for the other,
        // and each sets its title before it throws.
        ActivityController<?> text = Robolectric.buildActivity(
                com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkStyleEditActivity.class,
                new Intent().putExtra("extra_text", "My channel"));
        assertThrownAt(assertThrows(Resources.NotFoundException.class, text::setup),
                com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkStyleEditActivity.class, 188);
        assertEquals(app.getString(R.string.durec_text_watermark),
                ((TextView) text.get().findViewById(R.id.durec_title)).getText().toString());

        ActivityController<?> image = Robolectric.buildActivity(
                com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.image.WatermarkStyleEditActivity.class,
                new Intent().putExtra("extra_text", "/sdcard/logo.png"));
        assertThrownAt(assertThrows(Resources.NotFoundException.class, image::setup),
                com.dravelor.recorder.screen.recorder.main.settings.watermarkpersonalize.image.WatermarkStyleEditActivity.class, 146);
        assertEquals(app.getString(R.string.durec_image_Watermark),
                ((TextView) image.get().findViewById(R.id.durec_title)).getText().toString());

        ActivityController<?> input = Robolectric.buildActivity(WatermarkTextEditActivity.class, new Intent());
        assertThrownAt(assertThrows(Resources.NotFoundException.class, input::setup), WatermarkTextEditActivity.class, 113);
    }

    /**
     * Sends one DOWN, one MOVE straight to the end point, and one UP, all stamped with the same
     * time, in the view's own coordinates.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void itemsAreEditedShownMovedStoredAndReadBack() throws Exception {
        WatermarkConfig config = WatermarkConfig.get();
        TextWatermarkItem text = config.addTextWatermark("Hello");
        config.updateText(text.id, "My channel");
        config.updateColor(text.id, Color.RED);
        config.updateSize(text.id, 40);
        // The text item is added first and the image second, so they sit at indexes 0 and 1. The
        // replace call below is given the image's index and id so that it keeps both.
        ImageWatermarkItem image = config.addImageWatermark(picture("logo.png", 200, 100), 0.25f, 0.1f);
        // a changed picture keeps the item's place and id
        ImageWatermarkItem changed = config.replaceImageWatermark(picture("logo2.png", 100, 100), 0.2f, 0.2f,
                config.indexOfId(image.id), image.id);
        assertEquals(image.id, changed.id);
        assertEquals(1, config.indexOfId(image.id));
        // Edits are tracked until commit clears them, so hasChanged flips from true to false
        // across commit.
        assertTrue(config.hasChanged(text.id));
        config.commit();
        assertFalse(config.hasChanged(text.id));

        // the preview shows the items at their places
        PersonalizedWaterMarkView preview = new PersonalizedWaterMarkView(app);
        preview.setItemInfos(config.getItems());
        preview.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1000, 500);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview's first child holds one view per item, in item order: the text at 0 and the
        // image at 1.
        android.view.ViewGroup list = (android.view.ViewGroup) preview.getChildAt(0);
        TextView textView = (TextView) list.getChildAt(0);
        assertEquals("My channel", textView.getText().toString());
        assertEquals(Color.RED, textView.getCurrentTextColor());
        // The stored size 40 is scaled by display density: at density 1.0 the view reports 40 px,
        // at 2.0 it reports 80 px.
        assertEquals(40 * app.getResources().getDisplayMetrics().density, textView.getTextSize(), 0.01f);
        ImageView imageView = (ImageView) list.getChildAt(1);
        assertEquals(200, imageView.getLayoutParams().width);
        assertEquals(100, imageView.getLayoutParams().height);
        // An intrinsic width of 100 means the view draws the replacement picture, not the
        // 200-pixel-wide original.
        assertEquals(100, imageView.getDrawable().getIntrinsicWidth());

        // dragging the text moves it; the bar's confirm stores it
        drag(textView, 10, 10, 110, 60);
        assertTrue(preview.isItemSelected(text.id));
        ((View) ((android.view.ViewGroup) preview.getChildAt(1)).getChildAt(1)).performClick();
        // reset drops the in-memory config, so the following get() reflects only what the confirm
        // click persisted.
        WatermarkConfig.reset();
        List<WatermarkItem> stored = WatermarkConfig.get().getItems();
        assertEquals(2, stored.size());
        TextWatermarkItem storedText = (TextWatermarkItem) stored.get(0);
        assertEquals("My channel", storedText.text);
        assertEquals(0.15f, storedText.x, 0.001f);
        assertEquals(0.15f, storedText.y, 0.001f);
        assertEquals(changed.imagePath, ((ImageWatermarkItem) stored.get(1)).imagePath);

        // the live watermark has items of its own
        WatermarkConfig.setMode(WatermarkConfig.Mode.LIVE);
        WatermarkConfig.reset();
        assertTrue(WatermarkConfig.get().getItems().isEmpty());
    }
}
