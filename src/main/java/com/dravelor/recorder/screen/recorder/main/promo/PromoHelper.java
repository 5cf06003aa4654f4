package com.dravelor.recorder.screen.recorder.main.promo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Promotions put up at given scenes of the app (scene 1: the home page). They are set by the
 * promotion server, which is not rebuilt here, so no scene has one to show.
 */
public class PromoHelper {
    public interface PromoListener {
        void onShown(boolean showDialog);

        void onClosed(boolean showDialog);
    }

    private static final PromoHelper instance = new PromoHelper();
    private final Map<Integer, Boolean> promotions = new HashMap<>();

    public static PromoHelper getInstance() {
        return instance;
    }

    /** True when a promotion is set for the scene and, with onlyOnce, has not been shown yet. */
    public boolean shouldShow(Context context, int scene, boolean onlyOnce) {
        Boolean shown = promotions.get(scene);
        return shown != null && !(onlyOnce && shown);
    }

    public void show(PromoListener listener) {
    }
}
