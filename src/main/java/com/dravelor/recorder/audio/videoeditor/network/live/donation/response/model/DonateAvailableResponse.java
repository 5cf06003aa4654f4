package com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model;

/**
 * Whether donations can be paid out to the account.
 */
public class DonateAvailableResponse {
    public Result result;

    public static class Result {
        public boolean available;
    }
}
