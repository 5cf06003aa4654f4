/*
 * Feeds ShakeDetector accelerometer events built with SensorEventBuilder, varying only the x
 * value, and counts how often its listener runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private int shakes;

    private void send(ShakeDetector detector, float x) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0, 0}).build());
    }

    /**
     * Advances both the real clock and Robolectric's SystemClock, so the pause counts whichever
     * clock the detector reads.
     */
    private static void waitMs(long ms) throws InterruptedException {
        Thread.sleep(ms);
        SystemClock.sleep(ms);
    }

    @Test
    public void reportsShakeAboveThresholdAndDropsSamplesCloserThan100ms() throws Exception {
        // The listener counts shakes in the field; the first argument is null.
        ShakeDetector detector = new ShakeDetector(null, (Vibrator v) -> shakes++);
        send(detector, 0);
        waitMs(150);
        send(detector, 0.5f); // a small change: below the threshold
        assertEquals(0, shakes);
        waitMs(150);
        send(detector, 60); // a large change after more than 100 ms: a shake
        assertEquals(1, shakes);
        // The change is 120, yet it arrives under 100 ms after the last sample, so it is not
        // counted.
        send(detector, -60); // at once: dropped
        assertEquals(1, shakes);
    }
}
