// Stand-in for the push-notification SDK's entry (com.dianxinos.notify), which no registry serves:
// the push server is not rebuilt, so a(config) only keeps the configuration it is started with.
package com.dianxinos.notify.ui;

import com.dianxinos.library.notify.c_2.d_2;

public final class b_2 {
    private static d_2 configuration;

    private b_2() {
    }

    public static void a(d_2 config) {
        configuration = config;
    }
}
