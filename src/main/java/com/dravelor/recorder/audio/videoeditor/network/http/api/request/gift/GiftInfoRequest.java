/*
 * Builds a Retrofit GET on the gift endpoint with the live's address as the url query parameter.
 * BaseRequest.execute sends it and passes the GiftInfo or an error to the callback.
 */
package com.dravelor.recorder.audio.videoeditor.network.http.api.request.gift;

import com.dravelor.recorder.audio.videoeditor.base.network.http.client.ApiClientFactory;
import com.dravelor.recorder.audio.videoeditor.network.http.api.response.gift.GiftInfo;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the live server for the gift a live has earned.
 */
public class GiftInfoRequest extends BaseRequest<GiftInfo> {

    interface GiftApi {
        /**
         * The live address goes as a query parameter, which Retrofit URL-encodes.
         */
        @GET("gift")
        Call<GiftInfo> getGift(@Query("url") String liveUrl);
    }

    private final String liveUrl;

    public GiftInfoRequest(String liveUrl, Callback<GiftInfo> callback) {
        super(callback);
        this.liveUrl = liveUrl;
    }

    @Override
    protected Call<GiftInfo> call() {
        // Creates a new service and Call on each execute, because a Retrofit Call can be run only
        // once.
        return ApiClientFactory.create(GiftApi.class).getGift(liveUrl);
    }
}
