/*
 * Sends only the enabled flag to the donation settings endpoint and returns the full settings
 * reply through the BaseRequest callback.
 */
package com.dravelor.recorder.audio.videoeditor.network.live.donation.request.task;

import com.dravelor.recorder.audio.videoeditor.base.network.http.client.ApiClientFactory;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.DonationApi;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;

import java.util.Collections;

import retrofit2.Call;

/**
 * Turns donations for the account on or off.
 */
public class UpdateDonationEnableRequest extends BaseRequest<DonationSettingResponse> {
    private final boolean enabled;

    public UpdateDonationEnableRequest(Callback<DonationSettingResponse> callback, boolean enabled) {
        super(callback);
        this.enabled = enabled;
    }

    @Override
    protected Call<DonationSettingResponse> call() {
        // The single-entry map changes just this setting and leaves the other settings on the
        // server unchanged. The boolean is boxed into the JSON body as true or false.
        return ApiClientFactory.create(DonationApi.class).updateSettings(Collections.singletonMap("enabled", enabled));
    }
}
