/*
 * Shows one video with a title strip on top and a centred play/pause button, and pressing the
 * button moves between idle, playing and paused. Starting from idle releases the shared player in
 * PlayerState and builds a new MediaPlayer. That player prepares asynchronously, seeks to any
 * handed-over position and starts. The video size from prepare is stored in PlayerState before the
 * surface is asked to lay out again. Completion, errors and stopPlayback are posted on EventBus as
 * PlayerEvent codes.
 */
package com.dravelor.recorder.audio.videoeditor.srvideoplay;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * The full-screen video player: the video on a surface sized to it, its title, and a play/pause
 * button. The end of the video, an error and closing are posted as PlayerEvent.
 */
public class SRVideoPlayer extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 5;

    public final ResizeSurfaceView surfaceView;
    public final ImageView playButton;
    private final TextView titleView;
    /** Whether the screen that shows this player still uses the shared media player. */
    public boolean active = true;
    private String videoPath;
    private int state = STATE_IDLE;
    /**
     * The position in ms to seek to once the next player is prepared; it is cleared after one use,
     * so later starts play from the beginning.
     */
    private int startPosition;

    public SRVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new ResizeSurfaceView(context, null);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription("Play");
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
    }

    public void setVideo(String path, String label, String title) {
        videoPath = path;
        titleView.setText(title);
    }

    /** Playback handed over from another screen: video, place and play state. */
    public void setParams(String path, String title, String label, int position, int state, boolean autoPlay) {
        setVideo(path, label, title);
        startPosition = position;
    }

    /** The mode the screen starts in; the player stays idle until play is pressed. */
    public void setState(int mode) {
        state = STATE_IDLE;
    }

    /**
     * Playing pauses, paused resumes the same player, and anything else (idle, or no player)
     * starts again from the file.
     */
    private void togglePlayback() {
        MediaPlayer player = PlayerState.getInstance().mediaPlayer;
        if (state == STATE_PLAYING && player != null) {
            pausePlayback();
        } else if (state == STATE_PAUSED && player != null) {
            player.start();
            setPlaying(true);
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        // Releasing first keeps a single MediaPlayer on the surface; attach gives the new one the
        // current holder if there is one.
        PlayerState.getInstance().release();
        final MediaPlayer player = new MediaPlayer();
        PlayerState.getInstance().attach(player);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The size is known only after prepare; requestLayout lets the surface refit to
                // it.
                PlayerState.getInstance().videoWidth = mp.getVideoWidth();
                PlayerState.getInstance().videoHeight = mp.getVideoHeight();
                surfaceView.requestLayout();
                if (startPosition > 0) {
                    mp.seekTo(startPosition);
                    startPosition = 0;
                }
                mp.start();
                setPlaying(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The button shows play again and state is idle, so the next press starts over
                // from the file.
                state = STATE_IDLE;
                playButton.setImageResource(android.R.drawable.ic_media_play);
                EventBus.getDefault().post(new PlayerEvent(PlayerEvent.COMPLETED));
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_IDLE;
                EventBus.getDefault().post(new PlayerEvent(PlayerEvent.ERROR));
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(videoPath);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            state = STATE_IDLE;
            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.ERROR));
        }
    }

    private void setPlaying(boolean playing) {
        state = playing ? STATE_PLAYING : STATE_PAUSED;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void pausePlayback() {
        MediaPlayer player = PlayerState.getInstance().mediaPlayer;
        if (state == STATE_PLAYING && player != null) {
            player.pause();
            setPlaying(false);
        }
    }

    /** Stops the video and closes the player. */
    public void stopPlayback() {
        MediaPlayer player = PlayerState.getInstance().mediaPlayer;
        // stop is called only on a player that was playing or paused; CLOSED is posted either way.
        if (player != null && state != STATE_IDLE) {
            player.stop();
        }
        state = STATE_IDLE;
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.CLOSED));
    }

    /** Frees the shared media player. */
    public void releaseStatic() {
        PlayerState.getInstance().release();
        state = STATE_IDLE;
    }
}
