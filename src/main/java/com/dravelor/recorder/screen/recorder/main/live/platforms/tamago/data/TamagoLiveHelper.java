package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.data;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The request queue of the Tamago API client; release cancels a screen's requests by tag.
 */
public class TamagoLiveHelper {
    private static RequestQueue queue;

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(DuRecorderApplication.getAppContext(), new HurlStack());
        }
        return queue;
    }

    public static void release(String tag) {
        getQueue().cancelAll(tag);
    }
}
