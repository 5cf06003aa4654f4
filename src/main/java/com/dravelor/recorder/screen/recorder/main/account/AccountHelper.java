package com.dravelor.recorder.screen.recorder.main.account;

/**
 * Signed-in account of the live platforms. Sign-in services are not rebuilt, so no account is
 * held and release() has nothing to let go of.
 */
public class AccountHelper {
    public static void release() {
    }
}
