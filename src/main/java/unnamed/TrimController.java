/*
 * Keeps the CutInfo range, the seek bar handles and the player in step. Drags arrive as fractions
 * of the total duration, become milliseconds in setBoundary, are clamped there and written to
 * CutInfo and the player. When a drag ends, both handles are moved back onto the clamped values.
 */
package unnamed;

import android.widget.TextView;

import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videoglitch.edit.widget.VideoCutSeekBar;

/**
 * Joins the trim bar to the cut info and the player: dragging a handle moves the range's start or
 * end (at least minMs apart), shows the frame there and updates the three time labels.
 */
public class TrimController implements RangeSlider.Listener {
    /**
     * Smallest gap in milliseconds kept between the range's start and end.
     */
    private static final int MIN_MS = 1000;
    private final CutInfo cutInfo;
    private final VideoCutSeekBar seekBar;
    private final CropController player;
    private final TextView startView;
    private final TextView endView;
    private final TextView durationView;

    public TrimController(CutInfo cutInfo, VideoCutSeekBar seekBar, CropController player, TextView startView,
                          TextView endView, TextView durationView, int flags) {
        this.cutInfo = cutInfo;
        this.seekBar = seekBar;
        this.player = player;
        this.startView = startView;
        this.endView = endView;
        this.durationView = durationView;
        seekBar.setOnSeekBarChangeListener(this);
        // At least 1 so a zero total does not divide by zero.
        long total = Math.max(1, cutInfo.getTotalDuration());
        seekBar.setLeftProgress((float) cutInfo.getStart() / total);
        seekBar.setRightProgress((float) cutInfo.getEnd() / total);
        updateTexts();
    }

    /** Shows the play position (ms of the joined clips) on the bar. */
    public void seekTo(long timeMs) {
        seekBar.setPlayProgress((float) timeMs / Math.max(1, cutInfo.getTotalDuration()));
    }

    /** Sets the range's start (left) or end to timeMs. */
    public void setBoundary(boolean left, int timeMs) {
        int total = (int) cutInfo.getTotalDuration();
        if (left) {
            // Start stays between 0 and end minus MIN_MS: with end 5000, a request of 4500 becomes
            // 4000, and -200 becomes 0.
            cutInfo.setStart(Math.max(0, Math.min(timeMs, cutInfo.getEnd() - MIN_MS)));
            player.setStart(cutInfo.getStart());
            player.seekTo(cutInfo.getStart());
        } else {
            // End stays between start plus MIN_MS and the total: with start 2000 and total 10000,
            // a request of 2500 becomes 3000 and 12000 becomes 10000.
            cutInfo.setEnd(Math.min(total, Math.max(timeMs, cutInfo.getStart() + MIN_MS)));
            player.setEnd(cutInfo.getEnd());
            // Seeks one ms before the end so the shown frame lies inside the range, but never
            // before the start.
            player.seekTo(Math.max(cutInfo.getStart(), cutInfo.getEnd() - 1));
        }
        updateTexts();
    }

    private void updateTexts() {
        startView.setText(LocaleUtils.formatTime(cutInfo.getStart(), true));
        endView.setText(LocaleUtils.formatTime(cutInfo.getEnd(), true));
        durationView.setText(LocaleUtils.formatTime(cutInfo.getEnd() - cutInfo.getStart(), true));
    }

    @Override
    public void onStartTracking(RangeSlider slider, int type) {
        player.setPlaying(false);
    }

    @Override
    public void onProgressChanged(RangeSlider slider, int type, float progress) {
        // Turns the handle fraction back into ms; with a 60000 ms total, 0.25 gives 15000.
        setBoundary(type == VideoCutSeekBar.LEFT, Math.round(progress * cutInfo.getTotalDuration()));
    }

    @Override
    public void onStopTracking(RangeSlider slider, int type) {
        // Redraws the handles from the clamped values, so a handle dragged past its limit jumps
        // back to it.
        long total = Math.max(1, cutInfo.getTotalDuration());
        seekBar.setLeftProgress((float) cutInfo.getStart() / total);
        seekBar.setRightProgress((float) cutInfo.getEnd() / total);
    }
}
