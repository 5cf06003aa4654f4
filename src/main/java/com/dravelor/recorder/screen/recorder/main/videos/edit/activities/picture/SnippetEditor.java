/*
 * Maps snippet ids to picture paths and shows the selected picture in an ImageView added over the
 * activity's content. Horizontal drags on it become a time offset from the last seek position,
 * reported while moving and on lift; a long press reports that position unchanged. A player state
 * listener switches touch handling on and off.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.HashMap;
import java.util.Map;

/**
 * The pictures of the picture layer, one per snippet id, and the view showing the selected one
 * over the video. Dragging on it scrubs, lifting commits the position, a long press asks to edit
 * the snippet's times. It is disabled while the video plays.
 */
public class SnippetEditor {

    public interface SnippetEditorListener {
        void onScrub(long position);

        void onEditCommit(long position);

        void onSeek(long seekTime);
    }

    /**
     * Snippet id to picture file path; adding an id again replaces the earlier path.
     */
    private final Map<Long, String> pictures = new HashMap<>();
    private final ImageView view;
    private final SnippetEditorListener listener;
    /**
     * Base time for drags and long presses, set only by seekTo.
     */
    private long position;
    private boolean enabled = true;
    private float downX;

    public SnippetEditor(Activity activity, SnippetEditorListener listener) {
        this.listener = listener;
        view = new ImageView(activity);
        view.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While disabled, touches pass through unhandled and downX keeps its last value.
                if (!enabled) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                }
                // Each pixel dragged adds one ms: from position 5,000, a drag 120 px right gives
                // 5,120 and 120 px left gives 4,880.
                long time = position + (long) (event.getX() - downX);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    SnippetEditor.this.listener.onScrub(time);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    SnippetEditor.this.listener.onEditCommit(time);
                }
                // Returning false leaves the touch unconsumed, so the long click can still fire.
                return false;
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SnippetEditor.this.listener.onSeek(position);
                return true;
            }
        });
    }

    public void addSnippet(long id, String path) {
        pictures.put(id, path);
    }

    public void restoreSnippet(EditData.SnippetInfo info) {
        pictures.put(info.snippetId, info.path);
    }

    public void fillSnippetInfo(long id, EditData.SnippetInfo info) {
        info.snippetId = id;
        // The path is null when the id was never added.
        info.path = pictures.get(id);
    }

    public void selectSnippet(long id) {
        String path = pictures.get(id);
        // Unknown ids change nothing, leaving any picture already shown in place.
        if (path != null) {
            // Decodes the whole file on the calling thread on every selection.
            view.setImageBitmap(BitmapFactory.decodeFile(path));
            view.setVisibility(View.VISIBLE);
        }
    }

    public void onSnippetDeselected(long id) {
        view.setVisibility(View.GONE);
    }

    public void onSnippetReleased(long id) {
        selectSnippet(id);
    }

    public void seekTo(long position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Disables editing while the video plays. */
    public ExoPlayerWrapper.PlayerStateListener getListener() {
        return new ExoPlayerWrapper.PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int duration) {
                // Touches work when play isn't requested or the state is 4, and stop while play is
                // requested in any other state.
                setEnabled(!playWhenReady || playbackState == 4);
            }
        };
    }
}
