package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The one request queue of the Twitch API client; requests carry a tag so a screen can cancel its own.
 */
public class TwitchRequests {
    private static RequestQueue queue;

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(DuRecorderApplication.getAppContext(), new HurlStack());
        }
        return queue;
    }

    public static void cancelAll(String tag) {
        getQueue().cancelAll(tag);
    }
}
