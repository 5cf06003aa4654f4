/*
 * Fetches the Tamago categories through TamagoAuthApi.getGameTypes under the tag "tmgcla" and
 * lists their names in a dialog. The GameType the user taps goes to the listener as an Object. A
 * failed fetch shows a toast, and no dialog opens.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.picker;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.TamagoAuthApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.GameType;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

/**
 * Lists the Tamago categories the API answers and hands on the one picked.
 */
public class GameTypePicker {

    public interface OnSelectListener {
        void onSelect(Object item);
    }

    private final Context context;
    /**
     * Must be set before the user taps a row, because the tap calls it without a null check.
     */
    private OnSelectListener listener;

    public GameTypePicker(Context context) {
        this.context = context;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        TamagoAuthApi.getGameTypes("tmgcla", new TamagoAuthApi.Callback<GameType[]>() {
            @Override
            public void onSuccess(GameType[] types) {
                // Names are copied in the same order as types, so the dialog's position `which`
                // indexes straight back into the array.
                String[] names = new String[types.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = types[i].name;
                }
                new AlertDialog.Builder(context)
                        .setItems(names, (dialog, which) -> listener.onSelect(types[which]))
                        .show();
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                // The error code and error are not looked at, so every kind of failure shows the
                // same toast.
                ToastUtils.show(R.string.durec_failed_to_connect_tamago);
            }
        });
    }
}
