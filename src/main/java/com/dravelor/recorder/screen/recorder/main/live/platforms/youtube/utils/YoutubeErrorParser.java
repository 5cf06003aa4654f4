package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils;

import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;

/**
 * Sorts a failed YouTube call: 2001 live streaming not enabled (403), 2002 authorization refused
 * (401), 2003 another YouTube error, 2007 YouTube not reached. (2006, an authorization screen to
 * open, comes with Google's own client, which is not used.)
 */
public class YoutubeErrorParser {

    public static class YoutubeErrorResult {
        private final int code;

        YoutubeErrorResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public Intent getIntent() {
            return null;
        }
    }

    public static YoutubeErrorResult parse(Exception e) {
        if (e instanceof YouTubeJsonResponseException) {
            int status = ((YouTubeJsonResponseException) e).getErrorDetails().getCode();
            return new YoutubeErrorResult(status == 403 ? 2001 : status == 401 ? 2002 : 2003);
        }
        return new YoutubeErrorResult(2007);
    }
}
