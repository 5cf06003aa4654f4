// Stand-in for a media SDK's event hub (com.c.a.a), which no registry serves: a(listener) sets the
// listener that the SDK's own events go to; no SDK runs here to send any.
package com.c.a.a.d;

public final class b_2 {
    private static a_2 listener;

    private b_2() {
    }

    public static void a(a_2 l) {
        listener = l;
    }
}
