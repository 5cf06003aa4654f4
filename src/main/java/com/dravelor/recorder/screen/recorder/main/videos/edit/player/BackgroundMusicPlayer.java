package com.dravelor.recorder.screen.recorder.main.videos.edit.player;

import com.dravelor.recorder.screen.recorder.main.player.audio.AudioPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the edit's background music with the video. Each music item covers a stretch of the
 * video (videoStartTime to videoEndTime, source ms) and plays its part of the music file
 * (startTime to endTime) at its volume: again from the part's start when it loops, else silent
 * after it. Positions given are the video's (source ms); the time into a stretch is counted on
 * the edited timeline.
 */
public class BackgroundMusicPlayer {
    private EditData editData;
    private List<EditData.MusicItem> items = new ArrayList<>();
    private AudioPlayer.OnErrorListener errorListener;
    private EditData.MusicItem current;
    private AudioPlayer audio;

    public void setEditData(EditData data) {
        editData = data;
    }

    public void setMusicItems(List<EditData.MusicItem> items) {
        this.items = items == null ? new ArrayList<EditData.MusicItem>() : items;
    }

    public void setOnErrorListener(AudioPlayer.OnErrorListener l) {
        errorListener = l;
    }

    /** Plays what belongs at the video position, from its place in the music. */
    public void playAt(int position) {
        EditData.MusicItem item = findItem(position);
        if (item == null) {
            pause();
            return;
        }
        long offset = toTimeline(position) - toTimeline(item.videoStartTime);
        long length = item.endTime - item.startTime;
        if (length <= 0 || (!item.loop && offset >= length)) {
            pause();
            return;
        }
        if (item != current || audio == null) {
            stop();
            audio = new AudioPlayer(item.path);
            audio.setOnErrorListener(errorListener);
            if (!audio.prepare()) {
                stop();
                return;
            }
            current = item;
        }
        audio.setVolume(item.volume);
        audio.playFrom((int) (item.startTime + offset % length));
    }

    /**
     * Keeps the music with the playing video: a position under another item, or past the end
     * of the playing item's part, moves the music on.
     */
    public void seekTo(int position) {
        if (audio == null || findItem(position) != current || audio.getCurrentPosition() >= current.endTime) {
            playAt(position);
        }
    }

    public void pause() {
        if (audio != null) {
            audio.pause();
        }
    }

    public void stop() {
        if (audio != null) {
            audio.release();
            audio = null;
        }
        current = null;
    }

    private EditData.MusicItem findItem(int position) {
        for (EditData.MusicItem item : items) {
            if (item.videoStartTime <= position && position < item.videoEndTime) {
                return item;
            }
        }
        return null;
    }

    private long toTimeline(long position) {
        return editData == null ? position : EditTimeUtils.toTimelineTime(editData, position);
    }
}
