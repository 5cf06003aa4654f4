// Stand-in for a media SDK's settings (com.c.a.a), which no registry serves: a(debug) sets its
// debug-log flag.
package com.c.a.a;

public final class e_2 {
    private static boolean debug;

    private e_2() {
    }

    public static void a(boolean enable) {
        debug = enable;
    }
}
