/*
 * The settings reply, filled by field name. The fields sit under result, which is absent when the
 * reply has no result.
 */
package com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model;

/**
 * The account's donation settings.
 */
public class DonationSettingResponse {
    public Result result;

    public static class Result {
        public boolean enabled;
        /** In cents. */
        public long minReward;
        public String paypalEmail;
        public String rewardUrl;

        public boolean isDonationEnabled() {
            return enabled;
        }
    }
}
