/*
 * Edit player view that inflates its layout and then builds a VideoEditController inside the
 * layout's controller container. The full-screen methods forward to that controller and do nothing
 * while it has not been created yet.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.audio.videoeditor.R;

public class VideoEditPlayer extends BaseEditPlayer {
    private VideoEditController controller;

    public VideoEditPlayer(Context context) {
        super(context);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        View.inflate(getContext(), R.layout.durec_video_edit_player, this);
    }

    @Override
    protected BaseEditPlayerController onCreateController() {
        ViewGroup controllerContainer = (ViewGroup) findViewById(R.id.edit_player_controller_container);
        // The inflated result is attached to the controller container, and the controller is
        // looked up by id within it. The cast requires that view to be a VideoEditController.
        controller = (VideoEditController) LayoutInflater.from(getContext()).inflate(android.support.v7.appcompat.R.id.textSpacerNoTitle, controllerContainer).findViewById(R.id.edit_video_render_controller);
        return controller;
    }

    /**
     * Set the full screen button visible in the controller.
     *
     * @param isVisible flag.
     */
    public void setControllerFullScreenVisible(boolean isVisible) {
        if (controller != null) {
            controller.setFullScreenVisible(isVisible);
        }
    }

    /**
     * Set the on full screen button click listener
     *
     * @param onClickListener listener.
     */
    public void setOnShowFullScreenClickListener(OnClickListener onClickListener) {
        if (controller != null) {
            // Replaces any listener already set on the controller's full-screen button.
            controller.getFullScreenButton().setOnClickListener(onClickListener);
        }
    }
}
