/*
 * Sends a new smallest donation to the donation settings endpoint as the only change and returns
 * the full settings through the BaseRequest callback.
 */
package com.dravelor.recorder.audio.videoeditor.network.live.donation.request.task;

import com.dravelor.recorder.audio.videoeditor.base.network.http.client.ApiClientFactory;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.DonationApi;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;

import java.util.Collections;

import retrofit2.Call;

/**
 * Sets the smallest donation taken, in cents.
 */
public class UpdateMinRewardRequest extends BaseRequest<DonationSettingResponse> {
    private final long cents;

    public UpdateMinRewardRequest(Callback<DonationSettingResponse> callback, long cents) {
        super(callback);
        this.cents = cents;
    }

    @Override
    protected Call<DonationSettingResponse> call() {
        // The value goes out as given, for example 250 for 2.50, with no check here against the
        // range from DonationRangeResponse.
        return ApiClientFactory.create(DonationApi.class).updateSettings(Collections.singletonMap("minReward", cents));
    }
}
