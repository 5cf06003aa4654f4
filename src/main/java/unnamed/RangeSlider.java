/*
 * Declares a two-handle range slider with time-to-progress conversion, plus a listener told when
 * tracking starts, when progress changes and when tracking stops.
 */
package unnamed;

public interface RangeSlider {
    void setOnSeekBarChangeListener(Listener listener);

    void invalidate();

    int toProgress(long timeUs);

    void setLeftProgress(float progress);

    void setRightProgress(float progress);

    interface Listener {
        void onStartTracking(RangeSlider slider, int type);

        void onProgressChanged(RangeSlider slider, int type, float progress);

        void onStopTracking(RangeSlider slider, int type);
    }
}
