/*
 * Builds a Retrofit implementation of a service interface against LiveConfig's API base URL,
 * decoding JSON bodies with Gson. Each call makes its own OkHttp client with one interceptor that
 * copies the outgoing request and adds a bearer Authorization header.
 */
package com.dravelor.recorder.audio.videoeditor.base.network.http.client;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the app's live server (LiveConfig.getApiUrl()), signed with the live
 * account's token.
 */
public class ApiClientFactory {

    public static <T> T create(Class<T> service) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            // The token is read for each request rather than once per client, so a later sign-in
            // or refresh is used; with no token the request goes out without the header.
            String token = YoutubeAccountManager.getInstance().getAccessToken();
            if (token != null) {
                request.header("Authorization", "Bearer " + token);
            }
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder().baseUrl(LiveConfig.getApiUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }
}
