package com.dravelor.recorder.screen.recorder;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.audio.videoeditor.base.dispatch.Dispatcher;
import com.dravelor.recorder.screen.recorder.main.HomeActivity;

/**
 * First handler of the dispatcher: a request that names a home tab ("key_tab") opens the home page
 * on that tab.
 */
public class AppHandler implements Dispatcher.Handler {
    private final DuRecorderApplication application;

    public AppHandler(DuRecorderApplication application) {
        this.application = application;
    }

    @Override
    public boolean handle(Context context, Intent request) {
        String tab = request.getStringExtra("key_tab");
        if (tab == null) {
            return false;
        }
        HomeActivity.startWithTab(application, tab);
        return true;
    }
}
