package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import com.dravelor.recorder.screen.recorder.main.account.tamago.TamagoAccount;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.config.TamagoConfig;

/**
 * What the Tamago settings screen shows and changes: the signed-in name, the channel link and the
 * stored resolution.
 */
public class TamagoSession {
    public static final int FRAME_RATE = 30;

    public String getUserInfo() {
        return TamagoAccount.getInstance().getNickname();
    }

    public String getShareLink() {
        return TamagoAccount.getInstance().getChannelUrl();
    }

    public int getResolution() {
        return TamagoConfig.getInstance().getResolution();
    }

    public void setResolution(int resolution) {
        TamagoConfig.getInstance().setResolution(resolution);
    }

    public int getFrameRate() {
        return FRAME_RATE;
    }
}
