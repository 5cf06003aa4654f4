/*
 * Fetches the Twitch categories using the signed-in account's token under the tag "twcla", and
 * lists their names in a dialog. The chosen GameInfo goes to the listener as an Object. Any
 * failure shows a single toast instead.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.category;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

import java.util.List;

/**
 * Lists the Twitch categories the API answers and hands on the one picked.
 */
public class CategoryPicker {

    public interface OnCategorySelectedListener {
        void onCategorySelected(Object game);
    }

    private final Context context;
    /**
     * Must be set before the user taps a row, because the tap calls it without a null check.
     */
    private OnCategorySelectedListener listener;

    public CategoryPicker(Context context) {
        this.context = context;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The token is read once, when show is called. The "twcla" tag lets
        // TwitchRequests.cancelAll("twcla") drop a pending fetch.
        TwitchApi.fetchCategories(TwitchAccountManager.getInstance().getAccessToken(), "twcla",
                new TwitchApi.Callback<List<GameInfo>>() {
                    @Override
                    public void onSuccess(List<GameInfo> games) {
                        // Names follow the list's order, so the dialog's `which` is also the index
                        // into games.
                        String[] names = new String[games.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = games.get(i).name;
                        }
                        new AlertDialog.Builder(context)
                                .setItems(names, (dialog, which) -> listener.onCategorySelected(games.get(which)))
                                .show();
                    }

                    @Override
                    public void onError(int type, VolleyError error) {
                        // The error type is ignored, so timeouts, rate limits and server errors
                        // all look the same to the user.
                        ToastUtils.show(R.string.durec_fail_to_connect_twitch);
                    }
                });
    }
}
