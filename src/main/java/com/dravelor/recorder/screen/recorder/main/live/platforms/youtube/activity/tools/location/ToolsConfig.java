/*
 * Holds the component rectangles for the current orientation and drives a ToolsListener, which is
 * the Context itself when it implements that interface. init sets the orientation if rotation is
 * on, applies the preview background, loads the saved positions and hands them to the listener.
 * Drags call updateLocation, and save or onLocationChanged writes the top-left corners back under
 * keys that include the orientation. onOrientationChanged switches the key set and reloads.
 * release drops the listener, after which the listener-driven calls do nothing.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.List;

/**
 * Where the live tool components sit on the screen, per orientation, as fractions of the screen:
 * loaded from and saved to the shared preferences "live_component_location".
 */
public class ToolsConfig {
    /** A component's size as a fraction of the screen. */
    private static final float WIDTH = 0.3f;
    /**
     * For example, a component at y 0.1 spans from 0.1 to 0.2 of the screen height.
     */
    private static final float HEIGHT = 0.1f;

    private final Context context;
    private ToolsListener listener;
    private final List<Integer> viewIds;
    private final boolean screenRotate;
    private final boolean transparentBg;
    private final boolean showToUser;
    private boolean land;
    /**
     * Holds rectangles by view id for the current orientation only; load replaces them all.
     */
    private final SparseArray<RectF> components = new SparseArray<>();

    private ToolsConfig(ToolsConfigBuilder b, Context context) {
        this.context = context;
        // When the Context does not implement ToolsListener the listener is null, and every method
        // that calls it returns without effect.
        this.listener = context instanceof ToolsListener ? (ToolsListener) context : null;
        this.viewIds = b.viewIds;
        this.screenRotate = b.screenRotate;
        this.transparentBg = b.transparentBg;
        this.showToUser = b.showToUser;
        this.land = b.land;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("live_component_location", Context.MODE_PRIVATE);
    }

    private String key(int id, String what) {
        // For example, id 3 in landscape gives "3_land_x", so portrait and landscape positions are
        // stored separately.
        return id + (land ? "_land_" : "_port_") + what;
    }

    /** Components start stacked down the left side. */
    private void load() {
        // The map is cleared first, so ids no longer in viewIds do not survive a reload.
        components.clear();
        if (viewIds == null) {
            return;
        }
        for (int i = 0; i < viewIds.size(); i++) {
            int id = viewIds.get(i);
            // A component never saved starts at x 0.05 and y 0.1 + 0.2 * index, so the third one
            // (index 2) starts at y 0.5.
            float x = prefs().getFloat(key(id, "x"), 0.05f);
            float y = prefs().getFloat(key(id, "y"), 0.1f + i * 0.2f);
            components.put(id, new RectF(x, y, x + WIDTH, y + HEIGHT));
        }
    }

    public void init() {
        // Without a listener nothing is loaded either, so components stays empty.
        if (listener == null) {
            return;
        }
        if (screenRotate) {
            listener.setOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        listener.applyPreviewBackground(transparentBg, showToUser);
        // Loading uses the land value given at build time or by the last orientation change.
        load();
        listener.showComponents(components);
    }

    public boolean isLand() {
        return land;
    }

    public void updateLocation(int id, float x, float y) {
        // This only replaces the rectangle in memory; nothing is written until save runs.
        components.put(id, new RectF(x, y, x + WIDTH, y + HEIGHT));
    }

    public void onLocationChanged() {
        save();
    }

    public void save() {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < components.size(); i++) {
            int id = components.keyAt(i);
            // Only left and top are stored; load rebuilds the size from WIDTH and HEIGHT.
            editor.putFloat(key(id, "x"), components.valueAt(i).left).putFloat(key(id, "y"), components.valueAt(i).top);
        }
        // apply writes asynchronously, so save returns before the values reach disk.
        editor.apply();
    }

    public void showTools() {
        if (listener != null) {
            listener.openToolsDialog();
        }
    }

    public void rotateScreen() {
        if (listener != null) {
            listener.toggleOrientation();
        }
    }

    public void onOrientationChanged(boolean land) {
        // land is set before load so the reload reads the new orientation's keys.
        this.land = land;
        if (listener != null) {
            load();
            listener.showComponents(components);
        }
    }

    public void setViewVisible(int viewId, boolean visible) {
        // Only ids present in components are forwarded; an unknown id is ignored.
        if (listener != null && components.get(viewId) != null) {
            listener.setComponentVisible(viewId, visible);
        }
    }

    public void release() {
        // Positions can still be updated and saved after this, but nothing reaches the screen.
        listener = null;
    }

    /**
     * Unset fields stay false or null and build passes them on unchanged; a null id list yields no
     * components.
     */
    public static class ToolsConfigBuilder {
        private List<Integer> viewIds;
        private boolean screenRotate;
        private boolean land;
        private boolean transparentBg;
        private boolean showToUser;
        private boolean broadcasterState;

        public ToolsConfigBuilder setViewIds(List<Integer> viewIds) {
            this.viewIds = viewIds;
            return this;
        }

        public ToolsConfigBuilder setScreenRotate(boolean screenRotate) {
            this.screenRotate = screenRotate;
            return this;
        }

        public ToolsConfigBuilder setLand(boolean land) {
            this.land = land;
            return this;
        }

        public ToolsConfigBuilder setTransparentBg(boolean transparentBg) {
            this.transparentBg = transparentBg;
            return this;
        }

        public ToolsConfigBuilder setShowToUser(boolean showToUser) {
            this.showToUser = showToUser;
            return this;
        }

        public ToolsConfigBuilder setBroadcasterState(boolean broadcasterState) {
            this.broadcasterState = broadcasterState;
            return this;
        }

        public ToolsConfig build(Context context) {
            return new ToolsConfig(this, context);
        }
    }
}
