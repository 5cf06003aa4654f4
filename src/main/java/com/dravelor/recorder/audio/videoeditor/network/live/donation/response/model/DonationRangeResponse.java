package com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model;

/**
 * The smallest and largest minimum reward allowed, in cents.
 */
public class DonationRangeResponse {
    public int code;
    public Result result;

    public boolean isSuccess() {
        return code == 200 && result != null;
    }

    public static class Result {
        public long min;
        public long max;
    }
}
