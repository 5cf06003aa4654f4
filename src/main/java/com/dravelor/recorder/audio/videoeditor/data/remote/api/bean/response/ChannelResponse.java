package com.dravelor.recorder.audio.videoeditor.data.remote.api.bean.response;

/**
 * The VIP request as the server took it, with its review status (2 in review).
 */
public class ChannelResponse {
    public String id;
    public int status;
}
