/*
 * Sensor listener that samples at most once every 100 ms and measures how far the three axis
 * values moved since the last accepted sample. When that change per elapsed millisecond, scaled by
 * 10000, passes shakeThreshold, it passes the vibrator to the listener.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {
    public int shakeThreshold = 1500;
    long lastShakeTime;
    float lastX;
    float lastY;
    float lastZ;
    private Vibrator vibrator;
    private OnShakeListener listener;

    public ShakeDetector(Vibrator vibrator, OnShakeListener listener) {
        this.vibrator = vibrator;
        this.listener = listener;
    }

    public void setListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastShakeTime;
        // Events arriving within 100 ms of the last accepted one are dropped without updating the
        // stored axis values.
        if (timeDiff < 100) {
            return;
        }
        lastShakeTime = now;
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // Speed is change per elapsed ms times 10000; a change of 20 over 100 ms gives 2000, which
        // exceeds the default 1500. The first event compares against zeros over a time difference
        // from 0, so its speed is near zero.
        float speed = (float) (distance / timeDiff * 10000);
        if (speed > shakeThreshold) {
            if (listener != null) {
                listener.onShake(vibrator);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener{
        void onShake(Vibrator vibrator);
    }
}
