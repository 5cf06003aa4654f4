/*
 * Shows the cached live categories in the shared ItemPicker dialog, passing the category list
 * together with a same-length array of their display names.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.ItemPicker;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveCategoryCache;

import java.util.List;

/**
 * Picks the live's category from those last loaded.
 */
public class CategoryDialog extends ItemPicker {

    public CategoryDialog(Context context) {
        super(context);
    }

    public void show() {
        List<ChannelInfo> channels = LiveCategoryCache.getChannels();
        // names[i] is the name of channels.get(i), so an index chosen in the picker maps straight
        // back to the list entry; an empty cache gives an empty picker.
        String[] names = new String[channels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = channels.get(i).name;
        }
        show(channels, names);
    }
}
