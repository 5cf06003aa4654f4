/*
 * Holds a Tamago account's nickname and channel address.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model;

public class TamagoUserInfo {
    public String nickname;
    public String channelUrl;
}
