/*
 * Builds the JSON body of a VIP request from five strings and passes it to ApiRequest with the
 * callback, the path vip/request and ChannelResponse as the type to decode.
 */
package com.dravelor.recorder.audio.videoeditor.data.remote.api.request.vip;

import com.dravelor.recorder.audio.videoeditor.data.remote.api.bean.response.ChannelResponse;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.base.ApiRequest;
import com.google.gson.JsonObject;

/**
 * Sends the account's VIP request: its contact email and Facebook account, the game it plays most
 * and notes.
 */
public class ChannelRequest extends ApiRequest<ChannelResponse> {

    public ChannelRequest(RequestCallback<ChannelResponse> callback, String accountId, String channelId,
                          String email, String facebookAccount, String notes) {
        super("vip/request", body(accountId, channelId, email, facebookAccount, notes), ChannelResponse.class, callback);
    }

    private static JsonObject body(String accountId, String channelId, String email, String facebookAccount, String notes) {
        // Gson's addProperty stores a null string as JSON null, so absent values are sent as null
        // rather than left out.
        JsonObject body = new JsonObject();
        body.addProperty("accountId", accountId);
        body.addProperty("channelId", channelId);
        body.addProperty("email", email);
        body.addProperty("facebookAccount", facebookAccount);
        body.addProperty("notes", notes);
        return body;
    }
}
