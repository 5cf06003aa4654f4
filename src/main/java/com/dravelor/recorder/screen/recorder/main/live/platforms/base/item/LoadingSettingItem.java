package com.dravelor.recorder.screen.recorder.main.live.platforms.base.item;

import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;

/**
 * A settings row that shows a progress mark while its value is being fetched.
 */
public class LoadingSettingItem extends LiveSettingItem {
    private boolean loading;

    public LoadingSettingItem(int id, String title) {
        super(id, title);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
