package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

import appstacks.message.R;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.service.FacebookCallback;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

/**
 * Turns a Facebook result into a toast through the owning screen. onSuccess and onError show the
 * same message. onException and onCancel show the connection-failure string.
 */
class MultiCastSettingActivity$4$1 extends FacebookCallback.Listener
{

    final MultiCastSettingActivity$4 parent;

    MultiCastSettingActivity$4$1(MultiCastSettingActivity$4 parent)
    {
        super();
        this.parent = parent;
    }

    @Override
    public void onError()
    {
        ToastUtils.showMessage(parent.activity.getString(R.style.Widget_AppCompat_SearchView_ActionBar));
    }

    @Override
    public void onFailure(Exception exception)
    {
        ToastUtils.showMessage(parent.activity.getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_failed_to_connect_facebook));
    }

    @Override
    public void onErrorCode(int i)
    {
        ToastUtils.showMessage(parent.activity.getString(R.style.Widget_AppCompat_SearchView_ActionBar));
    }

    @Override
    public void onTimeout()
    {
        ToastUtils.showMessage(parent.activity.getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_failed_to_connect_facebook));
    }
}
