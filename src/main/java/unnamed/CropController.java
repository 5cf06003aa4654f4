/*
 * Plays a list of video files as one timeline by resetting a single MediaPlayer to each clip in
 * turn, with an optional looping music player, on the Surface that PreviewController supplies.
 * prepare must come first: it measures the clips and opens clip 0, and the surface may arrive
 * before or after it. While playing, a main-thread tick every 100 ms moves on to the next clip,
 * wraps from the range's end back to its start, and pushes the position to the seek bar, CutInfo
 * and the listener. All positions are ms on the joined timeline, and clipDurations maps them to a
 * clip and an offset within it.
 */
package unnamed;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videoglitch.edit.bean.AudioCutterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut screen's player: plays the clips one after the other inside the trim range (looping),
 * at the chosen speed, with the chosen music and volume; drives the play/pause and restart
 * buttons and the seek bar (100 ms steps from the range's start) and reports the position.
 */
public class CropController implements PlaybackControl, PreviewController.SurfaceListener {
    public interface Listener {
        void onVideoLoaded(int width, int height);

        void onProgress(long position);

        void onFinish();

        void onReady();

        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Period of the tick, and also the length of one seek bar step.
     */
    private static final int TICK_MS = 100;
    private final CutInfo cutInfo;
    private final ImageView playPauseButton;
    private final ImageView restartButton;
    private final SeekBar seekBar;
    private final TextView progressEnd;
    private final Listener listener;
    private final List<CropActionListener> actionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> paths = new ArrayList<>();
    /**
     * Length in ms of each clip, parallel to paths; adding up the earlier entries gives a clip's
     * offset on the joined timeline.
     */
    private final List<Long> clipDurations = new ArrayList<>();
    private PreviewController previewController;
    private MediaPlayer player;
    private MediaPlayer musicPlayer;
    private Surface surface;
    /**
     * The clip loaded in player; -1 until the first open succeeds, and getCurrentPosition returns
     * 0 while it is -1.
     */
    private int clip = -1;
    private long duration;
    private int frameRate;
    /**
     * start and end are the trim range in ms on the joined timeline. start is 0 and end is the
     * whole length after prepare.
     */
    private int start;
    private int end;
    private float speed = 1f;
    private float volume = 1f;
    /**
     * The music position that goes with the range start.
     */
    private long musicStart;
    private boolean playing;
    private boolean controlsHidden;
    /**
     * Set by release; the tick, seeks and the callbacks posted after prepare check it so that they
     * never touch freed players.
     */
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once paused or released; setPlaying(false) also removes any pending
            // tick.
            if (released || !playing) {
                return;
            }
            long position = getCurrentPosition();
            // At or past the range end, playback wraps to the start, so the range repeats.
            if (position >= end) {
                seekTo(start);
                position = start;
            } else if (player != null && !player.isPlaying() && clip + 1 < paths.size()) {
                // The clip ran out: the next one goes on.
                openClip(clip + 1, 0);
                // openClip only prepares and seeks, so the new clip's player has to be started
                // again here.
                startPlayers();
            }
            report(position);
            // Reschedules itself; setPlaying(true) posts the first run.
            handler.postDelayed(this, TICK_MS);
        }
    };

    public CropController(CutInfo cutInfo, boolean loop, ImageView playPauseButton, ImageView restartButton, SeekBar seekBar,
                          TextView progressStart, TextView progressEnd, Listener listener) {
        this.cutInfo = cutInfo;
        this.playPauseButton = playPauseButton;
        this.restartButton = restartButton;
        this.seekBar = seekBar;
        this.progressEnd = progressEnd;
        this.listener = listener;
        playPauseButton.setOnClickListener(v -> togglePlay());
        restartButton.setOnClickListener(v -> restart());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // report's own setProgress also fires this callback, with fromUser false. The
                // check stops those updates from seeking the player again.
                if (fromUser) {
                    // Progress 25 with start 3 000 seeks to 3 000 + 25 × 100 = 5 500 ms.
                    seekTo(start + progress * TICK_MS);
                    listener.onProgress(start + progress * TICK_MS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Reads each clip's length, the first clip's size, turn and frame rate, then opens the first
     * clip; the listener hears onVideoSizeChanged, onVideoLoaded and onReady once it is ready.
     */
    public void prepare(Context context, GLSurfaceView playerView, List<String> filePaths, List<Integer> durations) {
        // Created before the empty check, so getPreviewController is not null after any call to
        // prepare.
        previewController = new PreviewController(playerView, this);
        if (filePaths == null || filePaths.isEmpty()) {
            return;
        }
        int width = 0;
        int height = 0;
        for (int i = 0; i < filePaths.size(); i++) {
            paths.add(filePaths.get(i));
            MediaExtractor extractor = new MediaExtractor();
            // A given duration list wins, and a clip past the end of that list gets 0 ms. Only
            // when the list is null is each length read from the video track's metadata, in µs
            // divided by 1000.
            long clipDuration = durations != null && i < durations.size() ? durations.get(i) : 0;
            try {
                extractor.setDataSource(filePaths.get(i));
                for (int t = 0; t < extractor.getTrackCount(); t++) {
                    MediaFormat format = extractor.getTrackFormat(t);
                    // Only video tracks are read; audio and other tracks are skipped.
                    if (!format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                        continue;
                    }
                    if (durations == null && format.containsKey(MediaFormat.KEY_DURATION)) {
                        clipDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
                    }
                    // Size, rotation and frame rate come from the first clip only.
                    if (i == 0) {
                        width = format.getInteger(MediaFormat.KEY_WIDTH);
                        height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                        // A clip turned by 90 or 270 degrees is shown upright, so its sides swap:
                        // 1920×1080 with rotation 90 becomes 1080×1920.
                        if (rotation == 90 || rotation == 270) {
                            int t2 = width;
                            width = height;
                            height = t2;
                        }
                        // 30 fps when the track states no rate.
                        frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
                    }
                }
            } catch (Exception e) {
                // A clip that can't be read still joins the timeline, with its given duration or
                // 0.
                e.printStackTrace();
            } finally {
                extractor.release();
            }
            clipDurations.add(clipDuration);
            duration += clipDuration;
        }
        end = (int) duration;
        // If the first clip gave no size or fails to open, no listener is ever called.
        if (width <= 0 || height <= 0 || !openClip(0, 0)) {
            return;
        }
        final int videoWidth = width;
        final int videoHeight = height;
        // Told after prepare returns, as a platform player tells it once prepared.
        handler.post(() -> {
            if (released) {
                return;
            }
            listener.onVideoSizeChanged(videoWidth, videoHeight);
            listener.onVideoLoaded(videoWidth, videoHeight);
            listener.onReady();
        });
    }

    /**
     * Reuses one MediaPlayer and resets it for each file, which drops its settings. After a
     * synchronous prepare it sets the current volume and speed again, then seeks. On any failure
     * it returns false and leaves clip unchanged.
     */
    private boolean openClip(int index, int positionInClip) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            player.setDataSource(paths.get(index));
            // Before the surface exists, the clip opens without one, and onSurfaceReady attaches
            // it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepare();
            player.setVolume(volume, volume);
            if (speed != 1f) {
                applySpeed();
            }
            player.seekTo(positionInClip);
            clip = index;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        this.surface = surface;
        // The surface is also kept for later clips, because openClip sets it on every reset
        // player.
        if (player != null && !released) {
            player.setSurface(surface);
        }
    }

    public PreviewController getPreviewController() {
        return previewController;
    }

    public long getDuration() {
        return duration;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getRatioIndex() {
        return 0;
    }

    /** Position in the joined clips, in ms. */
    public long getCurrentPosition() {
        if (player == null || clip < 0) {
            return 0;
        }
        long offset = 0;
        // Clips of 4 000 and 6 000 ms with clip 1 at 1 500 give 4 000 + 1 500 = 5 500.
        for (int i = 0; i < clip; i++) {
            offset += clipDurations.get(i);
        }
        return offset + player.getCurrentPosition();
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean play) {
        // Ignored before a clip is loaded, after release, or when nothing would change. This stops
        // a second tick loop and a repeat notice to listeners.
        if (player == null || released || play == playing) {
            return;
        }
        playing = play;
        if (play) {
            long position = getCurrentPosition();
            // A position before start, or at or past end, starts again from start.
            if (position < start || position >= end) {
                seekTo(start);
            }
            startPlayers();
            handler.post(tick);
        } else {
            player.pause();
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
            handler.removeCallbacks(tick);
        }
        updateButtons();
        // Iterates over a copy so a listener may add or remove listeners in its callback.
        for (CropActionListener l : new ArrayList<>(actionListeners)) {
            l.onPlayStateChanged(play);
        }
    }

    private void startPlayers() {
        player.start();
        if (musicPlayer != null) {
            musicPlayer.start();
        }
    }

    private void updateButtons() {
        playPauseButton.setImageResource(playing ? R.drawable.ic_edit_pause : R.drawable.ic_edit_play);
        // The buttons show only while paused and not hidden on purpose.
        int visibility = playing || controlsHidden ? View.GONE : View.VISIBLE;
        playPauseButton.setVisibility(visibility);
        restartButton.setVisibility(visibility);
    }

    public void togglePlay() {
        setPlaying(!playing);
    }

    public void togglePlayback() {
        togglePlay();
    }

    public void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    @Override
    public void pause() {
        setPlaying(false);
    }

    public void resume() {
        // resume only redraws the buttons; it does not start playback.
        updateButtons();
    }

    @Override
    public void stop() {
        // Pausing first means the seek below does not start the players again after a clip switch.
        setPlaying(false);
        seekTo(start);
    }

    /** Back to the range's start, playing. */
    public void restart() {
        // Seeking first puts the position inside the range, so setPlaying does not seek a second
        // time.
        seekTo(start);
        setPlaying(true);
    }

    @Override
    public void seekTo(int position) {
        seekTo((long) position);
    }

    public void seekTo(long position, boolean exact) {
        // The exact flag makes no difference; it is the same seek.
        seekTo(position);
    }

    /** Goes to a position of the joined clips (ms), opening the clip that holds it. */
    public void seekTo(long position) {
        if (player == null || released) {
            return;
        }
        long offset = 0;
        int index = 0;
        // Walks the clips until the position falls inside one, and the last clip takes anything
        // beyond it. With clips of 4 000 and 6 000, position 5 000 passes the first clip (offset 4
        // 000) and lands 1 000 ms into clip 1.
        while (index < clipDurations.size() - 1 && position >= offset + clipDurations.get(index)) {
            offset += clipDurations.get(index++);
        }
        if (index != clip) {
            // A new clip comes back stopped from openClip, so it is started again if playback was
            // on.
            openClip(index, (int) (position - offset));
            if (playing) {
                startPlayers();
            }
        } else {
            player.seekTo((int) (position - offset));
        }
        if (musicPlayer != null) {
            // The music keeps its offset from the range start: musicStart 20 000, start 3 000 and
            // position 5 000 give 22 000. Positions before start map to musicStart.
            musicPlayer.seekTo((int) (musicStart + Math.max(0, position - start)));
        }
        cutInfo.setPosition(position);
    }

    private void report(long position) {
        cutInfo.setPosition(position);
        // Steps of 100 ms from the range start: position 5 500 with start 3 000 gives 25.
        seekBar.setProgress((int) ((position - start) / TICK_MS));
        listener.onProgress(position);
    }

    /** Sets the seek bar's range (100 ms steps), shows the position on it and the kept length. */
    public void updateSeekBar(int max, long position) {
        seekBar.setMax(max);
        // Shows the kept length end − start, not the whole duration.
        progressEnd.setText(LocaleUtils.formatTime(end - start, true));
        seekBar.setProgress((int) ((position - start) / TICK_MS));
    }

    public void setTrimMode(boolean trimMode) {
        if (trimMode) {
            // Entering trim or text mode, or hiding the editor, pauses; leaving them does not
            // resume.
            setPlaying(false);
        }
    }

    public void setTextMode(boolean textMode) {
        if (textMode) {
            setPlaying(false);
        }
    }

    public void setEditVisible(boolean visible) {
        if (!visible) {
            setPlaying(false);
        }
    }

    public void setControlsHidden(boolean hidden) {
        controlsHidden = hidden;
        updateButtons();
    }

    /** Opacity of the play controls in percent. */
    public void setControlOpacity(int percent) {
        // 50 percent gives alpha 0.5.
        playPauseButton.setAlpha(percent / 100f);
        restartButton.setAlpha(percent / 100f);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // PlaybackParams needs API 23. Below that the speed is stored but never applied.
        if (player == null || android.os.Build.VERSION.SDK_INT < 23) {
            return;
        }
        boolean wasPlaying = player.isPlaying();
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        // setPlaybackParams with a non-zero speed starts a prepared player, so a player that was
        // paused is paused again.
        if (!wasPlaying) {
            player.pause();
        }
    }

    @Override
    public void setPlaybackSpeed(int percent) {
        // 150 percent becomes 1.5× speed.
        setSpeed(percent / 100f);
    }

    @Override
    public void setTrackMuted(int index, boolean muted) {
        // The index is not used. Unmuting sets full volume 1 rather than the volume before muting.
        setVolume(muted ? 0f : 1f);
    }

    public float getVolume() {
        return volume;
    }

    /** Volume of the video's own sound, 0..1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** Plays the music (from its chosen start) with the video, or none for null. */
    public void setAudio(AudioCutterBean audio) {
        // Any earlier music is freed first, so null simply removes the music.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (audio == null) {
            return;
        }
        // Set before loading, so the value stays even if the file fails to open.
        musicStart = (long) audio.getStartMs();
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(audio.getPath());
            musicPlayer.prepare();
            musicPlayer.seekTo((int) audio.getStartMs());
            // Looping keeps music under a range longer than the rest of the track.
            musicPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
            // On any load failure the video plays on without music.
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    public void addListener(CropActionListener listener) {
        if (!actionListeners.contains(listener)) {
            actionListeners.add(listener);
        }
    }

    public void removeListener(CropActionListener listener) {
        actionListeners.remove(listener);
    }

    public void release() {
        // Set first, so any tick or callback still queued finds it and returns.
        released = true;
        playing = false;
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // After release, no listener hears about play state again.
        actionListeners.clear();
    }
}
