// Stand-in for the RTMP client library's log switch (the library is not served): whether pushed data is logged.
package com.rtmp.client.core.log;

public class RtmpLog {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        RtmpLog.enabled = enabled;
    }
}
