/*
 * Connects a record button to ScreenRecordService: the constructor registers with
 * RecorderListeners, state changes go to one StateListener, and while the state is 2 a main-thread
 * ticker reports the elapsed time each second. release() unregisters and stops the ticker; until
 * then the presenter stays registered.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.homepage;

import android.os.Handler;
import android.os.Looper;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.control.RecorderListeners;
import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;

/**
 * Drives a record button: start() and stop() go to ScreenRecordService, and the listener hears
 * each state change (0 idle, 1 starting, 2 recording) and, while recording, the elapsed time once
 * a second.
 */
public class RecordStatePresenter implements RecorderListeners.Listener {
    public interface StateListener {
        void onStateChanged(int state);

        void onTimeChanged(String timeStr);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StateListener stateListener;

    /**
     * Reschedules itself only while recording with a listener set, so it stops by itself once
     * either ends; the time is now minus the service's start time, e.g. 65000 ms after the start.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ScreenRecordService service = service();
            if (service.getState() == 2 && stateListener != null) {
                stateListener.onTimeChanged(TimeFormatter.formatTime(System.currentTimeMillis() - service.getStartTime()));
                handler.postDelayed(this, 1000);
            }
        }
    };

    public RecordStatePresenter() {
        RecorderListeners.add(this);
    }

    private static ScreenRecordService service() {
        return ScreenRecordService.getInstance(DuRecorderApplication.getAppContext());
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
        // Pushes the current state at once, so a newly attached button shows it and, if recording,
        // the ticker starts.
        if (listener != null) {
            onStateChanged(service().getState());
        }
    }

    public void start() {
        service().start();
    }

    public void stop() {
        service().stop();
    }

    @Override
    public void onStateChanged(int state) {
        // Removing any pending tick first keeps at most one ticker; a repeated state 2 would
        // otherwise start a second chain and report twice a second.
        handler.removeCallbacks(ticker);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
        if (state == 2) {
            ticker.run();
        }
    }

    public void release() {
        handler.removeCallbacks(ticker);
        RecorderListeners.remove(this);
        stateListener = null;
    }
}
