package com.dravelor.recorder.audio.videoeditor.network.live.donation;

import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonateAvailableResponse;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationRangeResponse;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The donation server: whether the account can take donations, the reward range it allows, and
 * the account's donation settings.
 */
public interface DonationApi {
    @GET("donation/available")
    Call<DonateAvailableResponse> checkDonateAvailable();

    @GET("donation/range")
    Call<DonationRangeResponse> getDonationRange();

    /** Changes the given settings ("enabled", "minReward" in cents) and returns them all. */
    @POST("donation/settings")
    Call<DonationSettingResponse> updateSettings(@Body Map<String, Object> changes);
}
