/*
 * Wraps an ApiRequest that loads the category list from a full address by turning that address
 * into a path on the live server. load and isLoading just forward to that request.
 */
package com.dravelor.recorder.audio.videoeditor.live.api.core.request.category;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.CategoryResult;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.base.ApiRequest;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;

/**
 * Loads the live categories from the given address on the live server.
 */
public class CategoryLoader {
    private final ApiRequest<CategoryResult> request;

    public CategoryLoader(ApiRequest.RequestCallback<CategoryResult> callback, String url) {
        // Cuts off as many leading characters as the API base address has, so the url is expected
        // to begin with that base. With a 20-character base and a 32-character url, the path is
        // the last 12 characters. The request has no body.
        request = new ApiRequest<>(url.substring(LiveConfig.getApiUrl().length()), null, CategoryResult.class, callback);
    }

    public void load() {
        request.execute();
    }

    public boolean isLoading() {
        return request.isLoading();
    }
}
