package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;

import java.util.Iterator;

/**
 * Keeps the timed edits (speed clips, captions, pictures, music) in step with a new cut: a trim
 * to [start, end] drops what lies wholly outside and clips what crosses its ends; removing the
 * middle [start, end] drops what lies wholly inside it. Times are source milliseconds, but for
 * the speed clips, which are timeline times: each is cut in source time (mapped with the edit's
 * cut, which the caller sets after this) and mapped back with the new cut.
 */
public class TrimEditHelper {

    public static void applyTrim(EditData edit, long start, long end) {
        apply(edit, start, end, true);
    }

    public static void applyRemoveMiddle(EditData edit, long start, long end) {
        apply(edit, start, end, false);
    }

    private static void apply(EditData edit, long start, long end, boolean keepInside) {
        if (edit.speedData != null) {
            EditData newCut = new EditData();
            newCut.trimData = edit.trimData;
            newCut.removeMidData = edit.removeMidData;
            if (keepInside) {
                newCut.trimData = new EditData.TrimData();
                newCut.trimData.start = start;
                newCut.trimData.end = end;
            } else {
                newCut.removeMidData = new EditData.RemoveMidData();
                newCut.removeMidData.start = start;
                newCut.removeMidData.end = end;
            }
            for (Iterator<EditData.SpeedClip> it = edit.speedData.clips.iterator(); it.hasNext(); ) {
                EditData.SpeedClip clip = it.next();
                long[] range = cut(EditTimeUtils.toSourceTime(edit, clip.startTime),
                        EditTimeUtils.toSourceTime(edit, clip.endTime), start, end, keepInside);
                if (range == null) {
                    it.remove();
                } else {
                    clip.startTime = EditTimeUtils.toTimelineTime(newCut, range[0]);
                    clip.endTime = EditTimeUtils.toTimelineTime(newCut, range[1]);
                }
            }
        }
        if (edit.subtitleHolder != null) {
            for (Iterator<EditData.Subtitle> it = edit.subtitleHolder.subtitles.iterator(); it.hasNext(); ) {
                EditData.Subtitle subtitle = it.next();
                long[] range = cut(subtitle.startTime, subtitle.endTime, start, end, keepInside);
                if (range == null) {
                    it.remove();
                } else {
                    subtitle.startTime = range[0];
                    subtitle.endTime = range[1];
                }
            }
        }
        if (edit.snippetStore != null) {
            for (Iterator<EditData.SnippetInfo> it = edit.snippetStore.snippets.iterator(); it.hasNext(); ) {
                EditData.SnippetInfo snippet = it.next();
                long[] range = cut(snippet.startTime, snippet.endTime, start, end, keepInside);
                if (range == null) {
                    it.remove();
                } else {
                    snippet.startTime = range[0];
                    snippet.endTime = range[1];
                }
            }
        }
        if (edit.musicInfo != null) {
            for (Iterator<EditData.MusicItem> it = edit.musicInfo.items.iterator(); it.hasNext(); ) {
                EditData.MusicItem item = it.next();
                long[] range = cut(item.videoStartTime, item.videoEndTime, start, end, keepInside);
                if (range == null) {
                    it.remove();
                } else {
                    item.videoStartTime = range[0];
                    item.videoEndTime = range[1];
                }
            }
        }
    }

    /** The part of [from, to] that stays, or null when nothing does. */
    static long[] cut(long from, long to, long start, long end, boolean keepInside) {
        if (keepInside) {
            long a = Math.max(from, start);
            long b = Math.min(to, end);
            return a < b ? new long[]{a, b} : null;
        }
        return from >= start && to <= end ? null : new long[]{from, to};
    }
}
