/*
 * Image share entry: routes the incoming image to PhotoEditActivity, names cached copies with .jpg
 * and logs a page view on every start, reusing the video-edit share layout with no views or data
 * of its own.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.Analytics;

public class ShareEntryPhotoEdit extends ShareEntryActivity {

    @Override
    protected Class getTargetActivity() {
        return PhotoEditActivity.class;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackPage("Share/PhotoEdit");
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_share_entry_video_edit;
    }

    @Override
    void initViews(Bundle savedInstanceState) {

    }

    @Override
    void initData() {

    }

    @Override
    protected String getFileExtension() {
        return ".jpg";
    }
}
