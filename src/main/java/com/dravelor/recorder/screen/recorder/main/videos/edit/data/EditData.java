package com.dravelor.recorder.screen.recorder.main.videos.edit.data;

import android.graphics.RectF;

import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * One edit of a video: the source and each edit the screens set (null where unused). Times are
 * milliseconds of the source video unless a field says otherwise.
 */
public class EditData {
    public String path;
    public VideoInfo videoInfo;
    public TrimData trimData;
    public RemoveMidData removeMidData;
    public CropInfo cropInfo;
    public RotationConfig rotation;
    public SpeedData speedData;
    public MusicInfo musicInfo;
    public SubtitleHolder subtitleHolder;
    public SnippetStore snippetStore;
    public EditBackgroundConfig background;
    public IntroOutroInfo introOutroInfo;
    public FilterData filterData;
    public RatioInfo ratioInfo;

    public static class VideoInfo {
        public String path;
        public int width;
        public int height;
        public long duration;
    }

    /** The kept range. */
    public static class TrimData {
        public long start;
        public long end;
    }

    /** The removed range. */
    public static class RemoveMidData {
        public long start;
        public long end;
    }

    /** The kept part of the frame, as fractions (0..1) of its width and height. */
    public static class CropInfo {
        public RectF rect;
    }

    public static class RotationConfig {
        public int degrees;
    }

    public static class SpeedData {
        public List<SpeedClip> clips = new ArrayList<>();
    }

    public static class SpeedClip {
        public long id;
        public long startTime;
        public long endTime;
        public float speed = 1f;
    }

    public static class MusicInfo {
        public List<MusicItem> items = new ArrayList<>();
        public float volume = 1f;
    }

    /**
     * A music track: its part of the music file (startTime to endTime, ms of the music), played
     * over the video from videoStartTime to videoEndTime (source ms), at its volume, repeated to
     * fill that stretch when loop is set.
     */
    public static class MusicItem {
        public long id;
        public String path;
        public String name;
        public long startTime;
        public long endTime;
        public float volume = 1f;
        public boolean loop;
        public long videoStartTime;
        public long videoEndTime;

        /** The same track on the same stretch (the id is the music screen's bar's). */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MusicItem)) {
                return false;
            }
            MusicItem m = (MusicItem) o;
            return android.text.TextUtils.equals(path, m.path) && startTime == m.startTime && endTime == m.endTime
                    && volume == m.volume && loop == m.loop && videoStartTime == m.videoStartTime
                    && videoEndTime == m.videoEndTime;
        }

        @Override
        public int hashCode() {
            return (int) (videoStartTime * 31 + startTime);
        }
    }

    public static class SubtitleHolder {
        public List<Subtitle> subtitles = new ArrayList<>();
    }

    public static class Subtitle {
        public long id;
        /** The snippet of the caption screen's bar that marks it. */
        public long snippetId;
        public String content;
        public long startTime;
        public long endTime;
        /** The frame size the caption is laid out on. */
        public int frameWidth;
        public int frameHeight;
    }

    public static class SnippetStore {
        public List<SnippetInfo> snippets = new ArrayList<>();
    }

    /** A picture shown over part of the video. */
    public static class SnippetInfo {
        public long snippetId;
        public String path;
        public long startTime;
        public long endTime;
        public CropInfo cropInfo;
        /** The frame size the picture is laid out on. */
        public int frameWidth;
        public int frameHeight;
    }

    /** What is behind the video: type 1 a bitmap, 2 a drawable resource, 3 a picture file. */
    public static class EditBackgroundConfig {
        public int type;
        public int resId;
        public String path;
        public android.graphics.Bitmap bitmap;
    }

    /** An overlay: an intro or outro clip, a caption or a picture layer. */
    public static class EditOverlayConfig {
        /** 4369 a template clip, 4386 a picture clip. */
        public int type;
        public String path;
        public long duration;
        public boolean landscape;
        /** 0 the intro, 1 the outro. */
        public int section;
        public String templateId;
        public String horizontalPath;
        public String verticalPath;
        /** The template's two texts, as the user edited them. */
        public List<IntroOutroTrack> overlayA;
        public List<IntroOutroTrack> overlayB;
        public String imagePath;
        public android.graphics.Bitmap imageBitmap;
        /** The clip drawn at the video's size, for the renderer. */
        public android.graphics.Bitmap renderedBitmap;
    }

    public static class IntroOutroInfo {
        public EditOverlayConfig introInfo;
        public EditOverlayConfig outroInfo;
    }

    /** A frame shape forced on the video; null aspect ratio keeps its own. */
    public static class RatioInfo {
        public Float aspectRatio;
    }

    public static class FilterData {
        public List<FilterClip> clips = new ArrayList<>();
    }

    public static class FilterClip {
        public long startTime;
        public long endTime;
    }
}
