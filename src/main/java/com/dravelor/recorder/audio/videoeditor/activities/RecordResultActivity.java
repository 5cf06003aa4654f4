/*
 * start opens the screen in a new task with the file path and type, and initViews records the
 * screen as the open one and shows the file name. The open button hands the path to the image
 * viewer for type 2 or to the full-screen player for any other type, and either button then closes
 * the screen. clearStack finishes the recorded screen, and onDestroy forgets it only while it is
 * still the recorded one.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.srvideoplay.FullScreenActivity;

import java.io.File;

/**
 * Shown when a recording (type 1) or a screenshot (type 2) has been saved: names the file and
 * opens it in the player or the image viewer. At most one result screen is open.
 */
public class RecordResultActivity extends AppActivity implements View.OnClickListener {
    static final String EXTRA_PATH = "RecordResultPath";
    static final String EXTRA_TYPE = "RecordResultType";

    /**
     * The one result screen now open, set in initViews and cleared by clearStack or by that
     * screen's own onDestroy.
     */
    private static RecordResultActivity current;

    private String path;
    private int type;

    public static void start(Context context, String path, int type) {
        Intent intent = new Intent(context, RecordResultActivity.class)
                .putExtra(EXTRA_PATH, path).putExtra(EXTRA_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes an open result screen before a new one opens.
     */
    public static void clearStack() {
        if (current != null) {
            current.finish();
            current = null;
        }
    }

    public static void reset() {
        clearStack();
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_record_result;
    }

    @Override
    void initViews(Bundle savedInstanceState) {
        current = this;
        path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing type counts as 1, a recording, so the open button goes to the player.
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        ((TextView) findViewById(R.id.result_name_tv)).setText(path == null ? "" : new File(path).getName());
        findViewById(R.id.result_open_btn).setOnClickListener(this);
        findViewById(R.id.result_close_btn).setOnClickListener(this);
    }

    @Override
    void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.result_open_btn && path != null) {
            String name = new File(path).getName();
            if (type == 2) {
                GalleryActivity.startWithFile(this, path, false, 0, true);
            } else {
                FullScreenActivity.launchFromPage(this, path, name, name, 0, false, true);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed after a newer one took its place must not clear the newer reference.
        if (current == this) {
            current = null;
        }
    }
}
