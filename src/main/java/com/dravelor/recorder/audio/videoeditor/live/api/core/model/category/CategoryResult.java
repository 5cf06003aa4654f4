package com.dravelor.recorder.audio.videoeditor.live.api.core.model.category;

import java.util.List;

/**
 * The live categories the server offers.
 */
public class CategoryResult {
    public Category category;

    public static class Category {
        public List<ChannelResult.ChannelInfo> channels;
    }
}
