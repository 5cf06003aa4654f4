/*
 * Turns a map of fractional rectangles into positioned TextViews for a FrameLayout, scaled by the
 * display size. The screen adds them through forEachView and hides or shows one by its tag. update
 * rebuilds the whole list, so views from an earlier call are no longer reachable through this
 * object.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode.LayoutMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The components' views on the location screen, each at its place, tagged with its id and
 * focusable so it can be dragged.
 */
public class ToolsOverlay {
    private final Context context;
    private final LayoutMode layoutMode;
    private final List<View> views = new ArrayList<>();

    public ToolsOverlay(Context context, boolean land, SparseArray<RectF> components, LayoutMode layoutMode) {
        this.context = context;
        this.layoutMode = layoutMode;
        update(land, components);
    }

    public void update(boolean land, SparseArray<RectF> components) {
        // Old views are dropped from the list but not detached from any parent they were added to.
        views.clear();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        for (int i = 0; i < components.size(); i++) {
            int id = components.keyAt(i);
            RectF r = components.valueAt(i);
            TextView view = new TextView(context);
            view.setText(String.valueOf(id));
            view.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
            view.setTextColor(Color.WHITE);
            // setViewVisible finds a component by this Integer tag.
            view.setTag(id);
            view.setFocusable(true);
            // For example, a 0.3 by 0.1 rectangle at left 0.05 on a 1080 by 1920 display gives a
            // 324 by 192 pixel view 54 pixels from the left; the int cast truncates fractions.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (r.width() * dm.widthPixels), (int) (r.height() * dm.heightPixels));
            lp.leftMargin = (int) (r.left * dm.widthPixels);
            lp.topMargin = (int) (r.top * dm.heightPixels);
            view.setLayoutParams(lp);
            // Component 2 follows isViewTwoVisible, component 4 shows when either goal flag is
            // set, and any other id is always visible.
            boolean visible = id != 2 ? id != 4 || layoutMode.isViewFourVisible() || layoutMode.isViewFourEnabled() : layoutMode.isViewTwoVisible();
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            views.add(view);
        }
    }

    public void forEachView(Consumer<View> action) {
        for (View view : views) {
            action.accept(view);
        }
    }

    public void setViewVisible(int viewId, boolean visible) {
        for (View view : views) {
            // Every view with a matching tag changes, and an id that is not present changes
            // nothing.
            if ((int) view.getTag() == viewId) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
