package com.dravelor.recorder.audio.videoeditor.live.api.core.model.category;

import android.text.TextUtils;

/**
 * A game channel (a live category) as the live server lists it.
 */
public class ChannelResult {

    public static class ChannelInfo {
        public String id;
        public String name;
        public String code;

        public static boolean isSame(ChannelInfo a, ChannelInfo b) {
            if (a == null || b == null) {
                return a == b;
            }
            return TextUtils.equals(a.id, b.id);
        }
    }
}
