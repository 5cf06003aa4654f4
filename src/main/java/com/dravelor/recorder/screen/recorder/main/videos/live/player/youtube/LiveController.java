/*
 * Extends PlayerController with a vertical panel built in code, added over the player's content
 * layout: channel name, chat lines, comment field and three text buttons. All user actions go
 * through one LiveControllerListener, and button() wraps each click so that nothing runs while no
 * listener is set. The setters show or hide single parts. enterFullscreenLayout and
 * exitFullscreenLayout toggle the whole panel, and canEnterFullscreen also depends on
 * setFullscreenEnabled.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.player.youtube;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.LiveComment;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.PlayerController;

import java.util.List;

/**
 * The live player's controls: the player's own, plus the channel's name, the chat (its messages
 * and a field to write one), subscribe, donate and reload.
 */
public class LiveController extends PlayerController {

    public interface LiveControllerListener {
        void onSendComment(EditText editText);

        void onSubscribeClick(View view);

        void onPlayClick(View view);

        void onDonateClick(View view);
    }

    /**
     * Holds every piece added below, so hiding it hides the whole panel at once.
     */
    private final LinearLayout live;
    private final TextView channelName;
    private final LinearLayout chat;
    private final EditText commentEdit;
    private final TextView subscribe;
    private final TextView donate;
    private final TextView reload;
    private LiveControllerListener listener;
    /**
     * Starts true, so fullscreen is allowed until setFullscreenEnabled(false) is called.
     */
    private boolean fullscreenEnabled = true;

    public LiveController(Context context) {
        super(context);
        setContentLayout(R.layout.durec_youtube_player_controller_layout);
        live = new LinearLayout(context);
        live.setOrientation(LinearLayout.VERTICAL);
        channelName = new TextView(context);
        chat = new LinearLayout(context);
        chat.setOrientation(LinearLayout.VERTICAL);
        commentEdit = new EditText(context);
        // Any editor action sends. Returning true marks the action handled even when no listener
        // is set.
        commentEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) {
                listener.onSendComment(commentEdit);
            }
            return true;
        });
        // These lambdas call listener without a null check; button() runs them only when listener
        // is set.
        subscribe = button(context, "Subscribe", v -> listener.onSubscribeClick(v));
        donate = button(context, "Donate", v -> listener.onDonateClick(v));
        // Reload reports through onPlayClick.
        reload = button(context, "Reload", v -> listener.onPlayClick(v));
        for (View view : new View[]{channelName, chat, commentEdit, subscribe, donate, reload}) {
            live.addView(view);
        }
        addView(live);
        // Reload starts hidden; callers show it with setReloadButtonVisible.
        setReloadButtonVisible(false);
    }

    private TextView button(Context context, String text, View.OnClickListener click) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                click.onClick(v);
            }
        });
        return button;
    }

    public void setLiveControllerListener(LiveControllerListener listener) {
        this.listener = listener;
    }

    public void setCommentFuncEnabled(boolean enabled) {
        // Hides the message list only; the comment field has its own setter, and setChatEnabled
        // drives both.
        chat.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setCommentEditViewEnabled(boolean enabled) {
        commentEdit.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setChatEnabled(boolean enabled) {
        setCommentFuncEnabled(enabled);
        setCommentEditViewEnabled(enabled);
    }

    public void setComments(List<LiveComment> comments) {
        // Rebuilds every line on each call, so pass the full list and not only new messages; an
        // empty list clears the chat.
        chat.removeAllViews();
        for (LiveComment comment : comments) {
            TextView line = new TextView(getContext());
            line.setText(comment.author + ": " + comment.message);
            chat.addView(line);
        }
    }

    public void setChannelName(String name) {
        channelName.setText(name);
    }

    public void setTitle(String title) {
        setVideoInfo(title, null);
    }

    public void setShowSubscribe(boolean show) {
        subscribe.setVisibility(show ? VISIBLE : GONE);
    }

    public View getSubscribeView() {
        return subscribe;
    }

    public void setReloadButtonVisible(boolean visible) {
        reload.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFullscreenEnabled(boolean enabled) {
        fullscreenEnabled = enabled;
        // Also hides the fullscreen button, so the content layout must contain
        // R.id.player_fullscreen.
        findViewById(R.id.player_fullscreen).setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setTopPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
    }

    /** In fullscreen the chat lies over the video; clear empties it when leaving. */
    public void enterFullscreenLayout(boolean enabled) {
        // With enabled false the whole panel is hidden, chat included.
        live.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void exitFullscreenLayout(boolean clear) {
        if (clear) {
            chat.removeAllViews();
        }
        // The panel is shown again on exit whether or not the chat was cleared.
        live.setVisibility(VISIBLE);
    }

    @Override
    public boolean canEnterFullscreen() {
        // Both this flag and the base class's own check must allow fullscreen.
        return fullscreenEnabled && super.canEnterFullscreen();
    }
}
