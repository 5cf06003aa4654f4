/*
 * Groups checked exception types that media code can throw so callers can tell failures apart by
 * type: unsupported file, PTS error, audio-video sync, out of space, file too large and
 * interrupted. Each type only adds two constructors, one taking a message and one taking a message
 * and a cause, both passed straight to Exception.
 */
package com.dravelor.recorder.screen.recorder.media.util;

import android.support.annotation.Keep;

public class ExceptionUtil {

    @Keep
    public static class UnsupportedFileException extends Exception {
        
        public UnsupportedFileException(String message) {
            super(message);
        }
        
        public UnsupportedFileException(String message, Throwable cause) {
            super(message, cause);
        }
        
    }

    @Keep
    public static class PTSErrorException extends Exception {
        
        public PTSErrorException(String message) {
            super(message);
        }
        
        public PTSErrorException(String message, Throwable cause) {
            super(message, cause);
        }
        
    }

    @Keep
    public static class AVSyncException extends Exception {
        
        public AVSyncException(String message) {
            super(message);
        }
        
        public AVSyncException(String message, Throwable cause) {
            super(message, cause);
        }
        
    }

    @Keep
    public static class OutOfSpaceException extends Exception {

        public OutOfSpaceException(String message) {
            super(message);
        }

        public OutOfSpaceException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    @Keep
    public static class FileTooLargeException extends Exception {

        public FileTooLargeException(String message) {
            super(message);
        }

        public FileTooLargeException(String message, Throwable cause) {
            super(message, cause);
        }

    }

    /**
     * This is a nested checked Exception, not java.lang.InterruptedException. A catch of the
     * java.lang type will not catch it, and a file that uses both must fully qualify one of them.
     */
    @Keep
    public static class InterruptedException extends Exception {

        public InterruptedException(String message) {
            super(message);
        }

        public InterruptedException(String message, Throwable cause) {
            super(message, cause);
        }

    }

}
