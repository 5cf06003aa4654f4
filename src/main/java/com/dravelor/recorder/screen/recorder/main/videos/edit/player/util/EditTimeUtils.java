/*
 * Static helpers that turn an EditData's trim and removed middle into an ordered list of kept
 * source ranges, then measure and map times across that list. keptRanges is the base: the edited
 * duration and both mapping directions walk its result. Overloads that take only a trim or only a
 * removed part wrap it in a new EditData holding just that part.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player.util;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps between source time (in the recorded video) and timeline time (in the edited video, after
 * the trim and the removed middle), in milliseconds. Example: a 10 s video trimmed to [1 s, 9 s]
 * with [3 s, 5 s] removed keeps [1, 3] and [5, 9]: timeline 2.5 s is source 5.5 s.
 */
public class EditTimeUtils {

    /** The kept source ranges, in order. */
    public static List<long[]> keptRanges(EditData data, long sourceDuration) {
        // The trim is clipped to [0, sourceDuration], and a trim end of 0 or less means the whole
        // rest. The removed part is clipped into the trim. If it overlaps, it splits the trim into
        // up to two ranges, and add drops any empty one. Example: 10000 ms, trim [1000, 9000],
        // removed [3000, 5000] gives [1000, 3000] and [5000, 9000]. Removed [0, 500] lies before
        // the trim, so one range remains.
        long start = 0;
        long end = sourceDuration;
        if (data != null && data.trimData != null) {
            start = Math.max(0, data.trimData.start);
            end = data.trimData.end > 0 ? Math.min(sourceDuration, data.trimData.end) : sourceDuration;
        }
        List<long[]> ranges = new ArrayList<>();
        if (data != null && data.removeMidData != null) {
            long cutStart = Math.max(start, data.removeMidData.start);
            long cutEnd = Math.min(end, data.removeMidData.end);
            if (cutStart < cutEnd) {
                add(ranges, start, cutStart);
                add(ranges, cutEnd, end);
                return ranges;
            }
        }
        add(ranges, start, end);
        return ranges;
    }

    private static void add(List<long[]> ranges, long from, long to) {
        if (from < to) {
            ranges.add(new long[]{from, to});
        }
    }

    /**
     * Sum of the kept lengths: 2000 + 4000 = 6000 for the example above.
     */
    public static long getEditedDuration(EditData data, long sourceDuration) {
        long total = 0;
        for (long[] range : keptRanges(data, sourceDuration)) {
            total += range[1] - range[0];
        }
        return total;
    }

    /**
     * The Object argument is ignored.
     */
    public static long calculateDuration(EditData.TrimData trim, EditData.RemoveMidData removed, Object unused,
                                         long sourceDuration) {
        EditData data = new EditData();
        data.trimData = trim;
        data.removeMidData = removed;
        return getEditedDuration(data, sourceDuration);
    }

    /**
     * Walks the ranges, subtracting each length until the time fits. Example: timeline 2500 minus
     * 2000 leaves 500, giving 5000 + 500 = 5500. Exactly 2000 maps to 3000, the end of the first
     * range. A time past all ranges gives the last range's end; with no ranges it gives 0. The
     * very large duration keeps a trim with no end open.
     */
    public static long toSourceTime(EditData data, long timelineTime) {
        long left = timelineTime;
        long last = 0;
        for (long[] range : keptRanges(data, Long.MAX_VALUE / 4)) {
            if (left <= range[1] - range[0]) {
                return range[0] + left;
            }
            left -= range[1] - range[0];
            last = range[1];
        }
        return last;
    }

    /**
     * Adds up the kept time before sourceTime. Example: source 5500 adds 2000, then 500, giving
     * 2500. Source 4000 lies in the removed part, so the walk stops at the range starting at 5000
     * and gives 2000. A time before the trim gives 0.
     */
    public static long toTimelineTime(EditData data, long sourceTime) {
        long time = 0;
        for (long[] range : keptRanges(data, Long.MAX_VALUE / 4)) {
            if (sourceTime <= range[0]) {
                break;
            }
            time += Math.min(sourceTime, range[1]) - range[0];
        }
        return time;
    }

    public static long toSourceTime(EditData.TrimData trim, long timelineTime, Object unused) {
        EditData data = new EditData();
        data.trimData = trim;
        return toSourceTime(data, timelineTime);
    }

    public static long toSourceTime(EditData.RemoveMidData removed, long timelineTime, Object unused) {
        EditData data = new EditData();
        data.removeMidData = removed;
        return toSourceTime(data, timelineTime);
    }

    public static long toTimelineTime(EditData.TrimData trim, long sourceTime, Object unused) {
        EditData data = new EditData();
        data.trimData = trim;
        return toTimelineTime(data, sourceTime);
    }

    public static long toTimelineTime(EditData.RemoveMidData removed, long sourceTime, Object unused) {
        EditData data = new EditData();
        data.removeMidData = removed;
        return toTimelineTime(data, sourceTime);
    }

    /** The time kept within [0, duration]. */
    public static long limitTime(long time, long duration) {
        return Math.max(0, Math.min(time, duration));
    }
}
