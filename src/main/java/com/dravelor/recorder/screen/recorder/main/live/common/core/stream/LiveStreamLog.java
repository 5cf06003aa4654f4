package com.dravelor.recorder.screen.recorder.main.live.common.core.stream;

/**
 * Debug logs of the live stream's data.
 */
public class LiveStreamLog {

    /** Whether the H.264 video stream is logged. */
    public static class H264Log {
        private static volatile boolean enabled;

        public static boolean isEnabled() {
            return enabled;
        }

        public static void setEnabled(boolean enabled) {
            H264Log.enabled = enabled;
        }
    }
}
