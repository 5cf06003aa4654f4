package com.dravelor.recorder.audio.videoeditor.network.http.api.response.gift;

/**
 * A live's gift: its amount in dollars.
 */
public class GiftInfo {
    public Data data;

    public static class Data {
        public double amount;
        public String id;
    }
}
