/*
 * Ignores the item it is bound to; on every bind it looks up the title view and sets it to the
 * version text that PackageUtils gives for the row's context.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.settings.item.SettingItem;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

/**
 * The version row: the app's version name.
 */
public class VersionViewHolder extends BaseSettingViewHolder {

    public VersionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SettingItem item) {
        ((TextView) itemView.findViewById(R.id.setting_item_title)).setText(
                PackageUtils.getAppVersion(itemView.getContext()));
    }
}
