package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

/**
 * Receives the outcome of creating a Facebook live video for the settings screen.
 */
class MultiCastSettingActivity$4
    implements FacebookLiveApi.LoginCallback
{

    final MultiCastSettingActivity activity;

    MultiCastSettingActivity$4(MultiCastSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String liveVideoId, String hostUrl, String secretKey)
    {
        Logger.log("mcsa", "liveVideoId: " + liveVideoId + "  sLiveHostUrl = " + hostUrl);
        // Writes to the static config, so it must run before the screen's onDestroy sets config to
        // null. The stored id is what requestFacebookShareUrl sends.
        MultiCastSettingActivity.config.facebookLiveInfo.setLiveVideoId(liveVideoId);
        MultiCastSettingActivity.config.facebookLiveInfo.setLiveHostUrl(hostUrl);
        MultiCastSettingActivity.config.facebookLiveInfo.setLiveSecretKey(secretKey);
        activity.requestFacebookShareUrl();
    }

    @Override
    public void onFailure()
    {
        // Failure clears the share item's loading state and shows a toast.
        activity.adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
        ToastUtils.showMessage(activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
    }
}
