package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for android-networking's Rx2 API (not served here): a GET request built from its
 * parts, run with OkHttp when subscribed, its JSON body read with Gson.
 */
public class Rx2AndroidNetworking {

    public static GetRequestBuilder get(String url) {
        return new GetRequestBuilder(url);
    }

    public static class GetRequestBuilder {
        private final HttpUrl.Builder url;
        private final Request.Builder request = new Request.Builder();

        GetRequestBuilder(String url) {
            this.url = HttpUrl.parse(url).newBuilder();
        }

        public GetRequestBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** A header without a value is not sent. */
        public GetRequestBuilder addHeaders(String name, String value) {
            if (value != null) request.addHeader(name, value);
            return this;
        }

        public GetRequestBuilder addQueryParameter(String name, String value) {
            url.addQueryParameter(name, value);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.url(AndroidNetworking.route(url.build())).build());
        }
    }

    public static class ANRequest {
        private final Request request;

        ANRequest(Request request) {
            this.request = request;
        }

        /** The body as an object of the class; an answer other than 2xx is an error. */
        public <T> Single<T> getObjectSingle(final Class<T> type) {
            return Single.fromCallable(new Callable<T>() {
                @Override
                public T call() throws IOException {
                    try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        return new Gson().fromJson(response.body().charStream(), type);
                    }
                }
            });
        }
    }
}
