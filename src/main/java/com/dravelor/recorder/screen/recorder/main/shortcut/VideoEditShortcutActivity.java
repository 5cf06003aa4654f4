/*
 * Runs behind the home-screen video-edit shortcut. On creation it opens the media picker and logs
 * the shortcut click. When the picker returns, it opens VideoEdit2Activity with the first selected
 * video's path and source "shortcut", then always finishes itself, so it never stays on screen.
 * createShortcut installs that shortcut: ShortcutUtils targets this activity and ShortcutReceiver,
 * the install runs on a ThreadUtils background task, and a confirmation toast is shown on the
 * calling thread.
 */
package com.dravelor.recorder.screen.recorder.main.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.ShortcutReceiver;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ShortcutUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.ArrayList;

public class VideoEditShortcutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 123 must match the case in onActivityResult, or the picked video is
        // ignored.
        MediaPicker.builder()
                .singleSelect(false)
                .mediaType(1)
                .maxCount(0)
                .previewEnabled(false)
                .title(getString(R.string.durec_select_video))
                .start(this, 123);
        reportShortcutClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick skips straight to finish() below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 123:
                    if (data != null) {
                        ArrayList selectedMedias = data.
                                getParcelableArrayListExtra("SELECTED_MEDIAS");
                        if (selectedMedias != null && selectedMedias.size() > 0) {
                            // Only the first selection is used, even if several were picked; the
                            // cast assumes the picker returns VideoItem entries.
                            String videoPath = ((VideoItem) selectedMedias.get(0)).getPath();
                            VideoEdit2Activity.start(VideoEditShortcutActivity.this,
                                    videoPath, "shortcut");
                        }
                    }
                    break;
            }
        }
        // Runs for every result code and request code, including cancel.
        finish();
    }

    @Override
    public String getPageName() {
        return "编辑功能快捷方式";
    }

    private void reportShortcutClick() {
        EventReporter.report("trim_details", "editshortcut_click", null);
    }

    public static void createShortcut(final Context context) {
        // The name is read on the calling thread and captured, so both the background install and
        // the toast below use the same string.
        final String shortcutName = context.getString(R.string.durec_video_edit_shortcut);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Passes the application context to the background task instead of the context
                // given by the caller.
                ShortcutUtils.addShortcut(context.getApplicationContext(), shortcutName,
                        appstacks.message.demo.R.mipmap.ic_launcher_round,
                        VideoEditShortcutActivity.class.getName(), ShortcutReceiver.class.getName());
            }
        });
        // The shortcut name is supplied as the format argument of this resource string; the toast
        // appears at once and does not wait for the background install to finish.
        String tips = context.getResources()
                .getString(appstacks.message.R.style.ThemeOverlay_AppCompat_DayNight_ActionBar, shortcutName);
        ToastUtils.showToast(tips);
    }
}
