package com.dravelor.recorder.screen.recorder.main.scene.promotion;

import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import org.json.JSONObject;

/**
 * Fetches a promotion page from the promotion server. That server is not rebuilt here (see
 * PromoHelper), so every load ends in onError, on the main thread.
 */
public class PromotionLoader {
    public interface LoadCallback {
        void onSuccess(JSONObject json);

        void onError();
    }

    public void load(String source, String name, final LoadCallback callback) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }
}
