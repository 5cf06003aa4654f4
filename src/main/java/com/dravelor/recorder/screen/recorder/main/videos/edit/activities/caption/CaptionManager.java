/*
 * Keeps caption text in a map keyed by snippet id and shows at most one caption at a time in an
 * overlay. The overlay holds the caption text plus edit and delete buttons, and attachTo pins it
 * to the bottom of a FrameLayout container. shownId records which id the overlay shows, and the
 * buttons report that id to the callback. The edit button sets the editing flag, and updateCaption
 * or exitEditing clears it. The player listener shows or hides only the button row, never the
 * caption.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.HashMap;
import java.util.Map;

/**
 * The captions over the video, one per snippet id, and the edit and delete controls of the one
 * shown. While the video plays the controls hide.
 */
public class CaptionManager {

    public interface Callback {
        void onEditClicked(long id);

        void onDeleteClicked(long id);
    }

    private final Map<Long, String> captions = new HashMap<>();
    private final LinearLayout overlay;
    private final TextView captionView;
    private final View controls;
    /**
     * -1 means no caption is shown; a button tapped then would report -1.
     */
    private long shownId = -1;
    private boolean editing;

    public CaptionManager(Context context, final Callback callback) {
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER_HORIZONTAL);
        captionView = new TextView(context);
        captionView.setTextColor(0xFFFFFFFF);
        overlay.addView(captionView);
        LinearLayout buttons = new LinearLayout(context);
        ImageView edit = new ImageView(context);
        edit.setImageResource(android.R.drawable.ic_menu_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the callback runs, so the callback already sees isEditing as true.
                editing = true;
                callback.onEditClicked(shownId);
            }
        });
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDeleteClicked(shownId);
            }
        });
        buttons.addView(edit);
        buttons.addView(delete);
        controls = buttons;
        overlay.addView(buttons);
        // The overlay stays hidden until a caption that has text is shown.
        overlay.setVisibility(View.GONE);
    }

    public void attachTo(ViewGroup container) {
        container.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Replaces any text already stored for the id and shows it at once.
     */
    public void addCaption(long id, String text) {
        captions.put(id, text);
        showCaption(id);
    }

    public void updateCaption(long id, String text) {
        editing = false;
        addCaption(id, text);
    }

    public void removeCaption(long id) {
        captions.remove(id);
        // The overlay hides only if this id is the one shown; a removed id that is not on screen
        // leaves the display as it was.
        hideCaption(id);
    }

    public String getCaptionText(long id) {
        return captions.get(id);
    }

    /**
     * Stores the text without showing it, unlike addCaption.
     */
    public void restoreCaption(long id, EditData.Subtitle subtitle) {
        captions.put(id, subtitle.content);
    }

    public void fillSubtitle(long id, EditData.Subtitle subtitle) {
        subtitle.snippetId = id;
        subtitle.content = captions.get(id);
    }

    public void showCaption(long id) {
        String text = captions.get(id);
        // An id with no stored text leaves both the overlay and shownId unchanged.
        if (text != null) {
            shownId = id;
            captionView.setText(text);
            overlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideCaption(long id) {
        if (shownId == id) {
            shownId = -1;
            overlay.setVisibility(View.GONE);
        }
    }

    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isEditing() {
        return editing;
    }

    public void exitEditing() {
        editing = false;
    }

    /** Hides the controls while the video plays. */
    public ExoPlayerWrapper.PlayerStateListener getPlayerListener() {
        return new ExoPlayerWrapper.PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int duration) {
                // The buttons show when playback is not set to play, or when playbackState is 4;
                // in every other case they hide.
                setControlsVisible(!playWhenReady || playbackState == 4);
            }
        };
    }
}
