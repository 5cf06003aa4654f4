// Stand-in for the statistics SDK's token manager (com.dianxinos.DXStatService), which no registry
// serves: it only keeps the flag the app sets at start.
package com.dianxinos.DXStatService.stat;

public final class TokenManager {
    private static boolean enabled;

    private TokenManager() {
    }

    public static void a(boolean enable) {
        enabled = enable;
    }
}
