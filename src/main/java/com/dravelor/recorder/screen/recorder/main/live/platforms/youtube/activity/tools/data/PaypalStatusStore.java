package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Whether the donation server takes PayPal payments for the account; a limited account is marked
 * until its PayPal row is opened.
 */
public class PaypalStatusStore {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_tools", Context.MODE_PRIVATE);
    }

    public static void setPaypalAvailable(boolean available) {
        prefs().edit().putBoolean("paypal_available", available).apply();
    }

    public static boolean shouldShowLimitedMark() {
        return !prefs().getBoolean("paypal_available", true);
    }
}
