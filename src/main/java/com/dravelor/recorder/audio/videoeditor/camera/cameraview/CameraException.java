package com.dravelor.recorder.audio.videoeditor.camera.cameraview;

/**
 * Why a camera could not be used.
 */
public class CameraException extends Exception {
    public static final int REASON_UNKNOWN = 0;
    /** The device has no camera facing that way. */
    public static final int REASON_NO_CAMERA = 1;
    /** The camera is in use or may not be opened. */
    public static final int REASON_FAILED_TO_CONNECT = 2;
    /** The preview could not start. */
    public static final int REASON_FAILED_TO_START_PREVIEW = 3;

    private final int reason;

    public CameraException(int reason, Throwable cause) {
        super("camera error " + reason, cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
