/*
 * Inflates the result layout and puts a mini thumbnail of the video at path into its image view.
 * It registers itself as the click listener of four buttons. onClick performs one action chosen by
 * the clicked id, reports that action together with from, and then dismisses the dialog.
 */
package com.dravelor.recorder.screen.recorder.main.scene.result;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

import java.io.File;

/**
 * The finished recording: its first frame, and play, edit, share and delete. Each action closes
 * the dialog. from tells which recorder path opened it (0 or 1) and goes with the reports.
 */
public class SceneResultDialog extends CustomDialog implements View.OnClickListener {
    private final String path;
    private final int from;

    public SceneResultDialog(Context context, String path, int from) {
        super(context);
        this.path = path;
        this.from = from;
        // With a null parent, the inflater does not apply the root's layout attributes.
        // createVideoThumbnail returns null when it cannot read a frame, and the image is then
        // left empty.
        View view = LayoutInflater.from(context).inflate(R.layout.durec_scene_result_dialog, null);
        ((ImageView) view.findViewById(R.id.durec_scene_result_thumb)).setImageBitmap(
                ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        // One listener serves all four buttons, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.durec_scene_result_play, R.id.durec_scene_result_edit,
                R.id.durec_scene_result_share, R.id.durec_scene_result_delete}) {
            view.findViewById(id).setOnClickListener(this);
        }
        setTitleVisible(false);
        setView(view);
    }

    @Override
    public void onClick(View v) {
        String action;
        // Any id other than play, edit or share falls to the delete branch. Only the four ids
        // above carry this listener, so that branch is reached by the delete button.
        if (v.getId() == R.id.durec_scene_result_play) {
            action = "play";
            ShareUtils.open(getContext(), path);
        } else if (v.getId() == R.id.durec_scene_result_edit) {
            action = "edit";
            getContext().startActivity(new Intent(Intent.ACTION_EDIT)
                    .setDataAndType(ShareUtils.uriOf(getContext(), path), "video/*")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } else if (v.getId() == R.id.durec_scene_result_share) {
            action = "share";
            ShareUtils.shareVideo(getContext(), path);
        } else {
            action = "delete";
            // File.delete returns false on failure; the report and the dismissal below run either
            // way.
            new File(path).delete();
        }
        // For example, a share from path 1 sends ("record_result", "share", "1").
        EventReporter.report("record_result", action, String.valueOf(from));
        dismiss();
    }
}
