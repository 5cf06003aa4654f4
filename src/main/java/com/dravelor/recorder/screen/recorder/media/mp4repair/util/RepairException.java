package com.dravelor.recorder.screen.recorder.media.mp4repair.util;

import android.support.annotation.Keep;

import java.io.IOException;

/**
 * A exception marking that the file is unable to be repaired.
 */
@Keep
public class RepairException extends IOException {

    /**
     * As an IOException subclass, this is also caught by any catch for IOException. Catch it first
     * to tell a file that cannot be repaired from a plain I/O failure.
     */
    public RepairException() {
        super();
    }

    public RepairException(String message) {
        super(message);
    }

    public RepairException(Throwable cause) {
        super(cause);
    }

    public RepairException(String message, Throwable cause) {
        super(message, cause);
    }

}
