/*
 * Base for the app's activities: applies the application's chosen locale to resources when the
 * context is attached and again on every getResources call, and records each instance in the
 * shared activity stack from onCreate until onDestroy.
 */
package com.dravelor.videoglitch.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class BaseActivity extends SupportActivity {

    @Override
    public void attachBaseContext(Context base) {
        MyApplication.applyLocaleToResources(base.getResources(), MyApplication.getInstance().getLocale());
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removal is by class, the same way start() clears FinishActivity.
        ActivityStack.getInstance().removeActivity(getClass());
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        MyApplication.applyLocaleToResources(resources, MyApplication.getInstance().getLocale());

        return resources;
    }

}
