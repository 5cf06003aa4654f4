package unnamed;

/**
 * The recorder's state, posted on EventBus whenever it changes and kept by MyApplication.
 */
public class RecordingState {
    private final boolean recording;
    private final boolean paused;

    public RecordingState(boolean recording, boolean paused) {
        this.recording = recording;
        this.paused = paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * While a recording runs the recorder already holds the audio input, so the access check
     * (which would open the microphone again) counts as done.
     */
    public boolean isAccessChecked() {
        return recording;
    }
}
