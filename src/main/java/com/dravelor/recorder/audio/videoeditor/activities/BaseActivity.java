/*
 * Base for the app's activities: it applies the app's chosen locale to resources, registers each
 * activity with the app's tracker and ActivityStack, and runs a fixed creation sequence that
 * subclasses fill in. In onCreate, subclasses supply the layout through getLayoutId, find views in
 * initViews, then load data in initData, always in that order. Helpers cover system-bar coloring
 * and an exit transition.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.ApplicationBootstrap;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import me.yokeyword.fragmentation.SupportActivity;

abstract class BaseActivity extends SupportActivity {

    /**
     * The locale is written into the new base context's resources before super attaches it, so the
     * activity is built with the app's locale. The check skips this when the application instance
     * is not yet available.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        final Resources res = newBase.getResources();
        if (MyApplication.getInstance() != null)
            MyApplication.applyLocaleToResources(res, MyApplication.getInstance().getLocale());
        super.attachBaseContext(newBase);
    }

    /**
     * The order is fixed: tracking and stack registration come first, then inflation, then
     * initViews, then initData. initData can therefore rely on views that initViews has already
     * looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationBootstrap.trackActivity(this);
        ActivityStack.getInstance().addActivity(this);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entry is removed by class rather than by instance.
        ActivityStack.getInstance().removeActivity(this.getClass());
    }

    /**
     * The locale is reapplied on every call, so resources fetched at any point in the lifecycle
     * match the app's current locale and not only the one set at attach time.
     */
    @Override
    public Resources getResources() {
        final Resources res = super.getResources();
        MyApplication.applyLocaleToResources(res, MyApplication.getInstance().getLocale());
        return res;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Below Android M the rationale API does not exist, so this returns false there; the &&
        // short-circuits and super is never called on those versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * On Lollipop and later, content is laid out under both bars, the status bar is made
     * transparent and only the navigation bar gets the given color. On KitKat only a translucent
     * status bar is requested and the color is ignored. Older versions are left unchanged.
     */
    protected void setSystemBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * This only sets the exit transition and does not finish the activity, so callers call
     * finish() first, as ToolsActivity does.
     */
    protected void finishWithAnimation() {
        overridePendingTransition(0, R.anim.left_out);
    }

    abstract int getLayoutId();

    abstract void initViews(Bundle savedInstanceState);

    abstract void initData();
}
