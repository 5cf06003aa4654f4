package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

/**
 * Holds only a reference to the owning MultiCastSettingActivity.
 */
class MultiCastSettingActivity$3 {

    final MultiCastSettingActivity activity;

    MultiCastSettingActivity$3(MultiCastSettingActivity activity) {
        this.activity = activity;
    }
}
