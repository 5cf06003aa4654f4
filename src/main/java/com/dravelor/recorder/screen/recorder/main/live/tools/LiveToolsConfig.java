package com.dravelor.recorder.screen.recorder.main.live.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Range;

import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The donation settings as the donation server last returned them (enabled, minimum reward in
 * cents, PayPal account, donate page), the reward range it allows, and whether the donate page's
 * link goes into the live's description.
 */
public class LiveToolsConfig {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_tools", Context.MODE_PRIVATE);
    }

    public static boolean isDonationEnabled() {
        return prefs().getBoolean("donation_enabled", false);
    }

    public static boolean isAttachToLiveDesc() {
        return prefs().getBoolean("attach_to_desc", false);
    }

    public static void setAttachToLiveDesc(boolean attach) {
        prefs().edit().putBoolean("attach_to_desc", attach).apply();
    }

    /** The minimum reward in cents, or the given default when none was set. */
    public static long getMinReward(int defCents) {
        return prefs().getLong("min_reward", defCents);
    }

    public static String getPaypalEmail() {
        return prefs().getString("paypal_email", null);
    }

    public static void setPaypalEmail(String email) {
        prefs().edit().putString("paypal_email", email).apply();
    }

    public static String getRewardUrl() {
        return prefs().getString("reward_url", null);
    }

    /** In cents; $1 to $500 until the server says otherwise. */
    public static Range<Long> getRewardRange() {
        return new Range<>(prefs().getLong("reward_min", 100), prefs().getLong("reward_max", 50000));
    }

    public static void setRewardRange(long min, long max) {
        prefs().edit().putLong("reward_min", min).putLong("reward_max", max).apply();
    }

    public static void saveDonationInfo(DonationSettingResponse.Result data) {
        prefs().edit().putBoolean("donation_enabled", data.isDonationEnabled()).putLong("min_reward", data.minReward)
                .putString("paypal_email", data.paypalEmail).putString("reward_url", data.rewardUrl).apply();
    }
}
