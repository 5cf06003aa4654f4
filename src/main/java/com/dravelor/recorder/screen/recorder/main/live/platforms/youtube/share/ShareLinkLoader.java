/*
 * Asks the message robot API for the account's own live broadcasts and reads a "url" field from
 * the reply. An absent or empty url is reported as a failure. Otherwise the url is saved through
 * LiveConfig as the share link, where YoutubeLivePrefs reads it, and then passed to the callback.
 * A request that fails goes to the error callback with its exception.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.share;

import android.text.TextUtils;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * Gets the link of the account's YouTube live from YouTube and keeps it as the share link.
 */
public class ShareLinkLoader {

    /**
     * Holds the link passed to onShareLinkReady; load never builds one with an empty link.
     */
    public static class ShareLinkResult {
        private final String link;

        public ShareLinkResult(String link) {
            this.link = link;
        }

        public String getLink() {
            return link;
        }
    }

    /**
     * onShareLinkFailed means the reply had no usable url; onShareLinkError receives the exception
     * of a failed request.
     */
    public interface ShareLinkCallback {
        void onShareLinkReady(ShareLinkResult result);

        void onShareLinkFailed();

        void onShareLinkError(Exception e);
    }

    public static void load(ShareLinkCallback callback) {
        MessageRobotApi.send("youtube/v3/liveBroadcasts?mine=true", null, reply -> {
            // A missing key gives null, which TextUtils.isEmpty treats the same as "", so both
            // cases go to onShareLinkFailed.
            String url = reply.has("url") ? reply.get("url").getAsString() : null;
            if (TextUtils.isEmpty(url)) {
                callback.onShareLinkFailed();
            } else {
                // The link is saved before the callback runs, so code that reads the share link
                // inside onShareLinkReady already sees the new value.
                LiveConfig.setShareLink(url);
                callback.onShareLinkReady(new ShareLinkResult(url));
            }
        }, callback::onShareLinkError);
    }
}
