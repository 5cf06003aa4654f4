/*
 * Most tests build EditData from cut(), a trim of 1000–9000 ms with 3000–5000 ms removed from a
 * 10000 ms video, and feed it to VideoEditActivity.buildTasks, EditTimeUtils or TrimEditHelper.
 * Speed clip times behave as edited-timeline times, so the cut helpers must move them when a cut
 * changes that timeline. ShareTarget is checked only through its natural sort order.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravelor.recorder.audio.videoeditor.module.share.ShareTarget;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.trim.TrimEditHelper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.util.EditTimeUtils;
import com.dravelor.recorder.screen.recorder.media.VideoMerger;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the editor's save rests on: kept ranges, time mapping, cuts, and the share order. */
public class VideoEditRulesTest {

    /**
     * Leaves 1000–3000 and 5000–9000 of the source, 6000 ms in all.
     */
    private static EditData cut() {
        EditData data = new EditData();
        data.trimData = new EditData.TrimData();
        data.trimData.start = 1000;
        data.trimData.end = 9000;
        data.removeMidData = new EditData.RemoveMidData();
        data.removeMidData.start = 3000;
        data.removeMidData.end = 5000;
        return data;
    }

    @Test
    public void saveKeepsTheTrimLessTheMiddleSplitAtSpeedChanges() {
        EditData data = cut();
        data.rotation = new EditData.RotationConfig();
        data.rotation.degrees = 90;
        data.speedData = new EditData.SpeedData();
        EditData.SpeedClip fast = new EditData.SpeedClip();
        fast.startTime = 0;
        fast.endTime = 1000;
        fast.speed = 2f;
        data.speedData.clips.add(fast);
        // The 2x clip covers timeline 0–1000, which is source 1000–2000 after the trim. The kept
        // range 1000–3000 splits there, and 5000–9000 becomes the third task at 1x.
        List<VideoMerger.MergeTask> tasks = VideoEditActivity.buildTasks("/v.mp4", data, 10000);
        assertEquals(3, tasks.size());
        long[][] ranges = {{1000, 2000}, {2000, 3000}, {5000, 9000}};
        float[] speeds = {2f, 1f, 1f};
        for (int i = 0; i < 3; i++) {
            assertEquals(ranges[i][0], tasks.get(i).startMs);
            assertEquals(ranges[i][1], tasks.get(i).endMs);
            assertEquals(speeds[i], tasks.get(i).speed, 0);
            // a changed speed drops the sound
            assertEquals(speeds[i] != 1f, tasks.get(i).mute);
            assertEquals(90, tasks.get(i).rotation);
        }
    }

    @Test
    public void timelineTimeSkipsWhatWasCut() {
        EditData data = cut();
        // 8000 ms of trim less the 2000 ms removed.
        assertEquals(6000, EditTimeUtils.getEditedDuration(data, 10000));
        // Timeline 0–2000 is source 1000–3000, so 2500 lies 500 ms after the cut's end: 5000 +
        // 500.
        assertEquals(5500, EditTimeUtils.toSourceTime(data, 2500));
        assertEquals(2500, EditTimeUtils.toTimelineTime(data, 5500));
        // A source time inside the removed part maps to the cut point, timeline 2000.
        assertEquals(2000, EditTimeUtils.toTimelineTime(data, 4000));
        // a removed middle outside the trim removes nothing
        data.removeMidData.start = 9500;
        // Only the trim now counts: 9000 − 1000.
        data.removeMidData.end = 9800;
        assertEquals(8000, EditTimeUtils.getEditedDuration(data, 10000));
    }

    @Test
    public void aNewCutClipsOrDropsTheTimedEdits() {
        EditData data = new EditData();
        data.subtitleHolder = new EditData.SubtitleHolder();
        EditData.Subtitle crossing = new EditData.Subtitle();
        crossing.startTime = 500;
        crossing.endTime = 1500;
        data.subtitleHolder.subtitles.add(crossing);
        data.musicInfo = new EditData.MusicInfo();
        EditData.MusicItem after = new EditData.MusicItem();
        after.videoStartTime = 9500;
        after.videoEndTime = 9900;
        data.musicInfo.items.add(after);
        // The subtitle at 500–1500 starts before the trim and is clipped to 1000–1500; the music
        // at 9500–9900 lies after the trim's end and is removed.
        TrimEditHelper.applyTrim(data, 1000, 9000);
        assertEquals(1000, crossing.startTime);
        assertEquals(1500, crossing.endTime);
        assertTrue(data.musicInfo.items.isEmpty());

        data.speedData = new EditData.SpeedData();
        EditData.SpeedClip inside = new EditData.SpeedClip();
        inside.startTime = 3500;
        inside.endTime = 4500;
        data.speedData.clips.add(inside);
        // The speed clip lies wholly inside the removed 3000–5000 and is dropped, while the
        // subtitle at 1000–1500 is outside it and stays.
        TrimEditHelper.applyRemoveMiddle(data, 3000, 5000);
        assertTrue(data.speedData.clips.isEmpty());
        assertEquals(1, data.subtitleHolder.subtitles.size());
    }

    @Test
    public void aNewCutKeepsTheSpeedClipsOnTheirPartOfTheVideo() {
        // 2x on 6 s to 7 s, then 1 s to 3 s removed as the trim screen does it
        EditData data = new EditData();
        data.speedData = new EditData.SpeedData();
        EditData.SpeedClip fast = new EditData.SpeedClip();
        fast.startTime = 6000;
        fast.endTime = 7000;
        fast.speed = 2f;
        data.speedData.clips.add(fast);
        data.removeMidData = new EditData.RemoveMidData();
        // The cut is applied to the timed edits before removeMidData records it. Task 2 follows
        // 0–1000 and 3000–6000 and must be source 6000–7000 at 2x, which on the new timeline is
        // 4000–5000.
        TrimEditHelper.applyRemoveMiddle(data, 1000, 3000);
        data.removeMidData.start = 1000;
        data.removeMidData.end = 3000;
        VideoMerger.MergeTask sped = VideoEditActivity.buildTasks("/v.mp4", data, 10000).get(2);
        assertEquals(6000, sped.startMs);
        assertEquals(7000, sped.endMs);
        assertEquals(2f, sped.speed, 0);
    }

    @Test
    public void shareTargetsLastUsedFirstThenByPriority() {
        ShareTarget youtube = target("youtube", 0, 0);
        ShareTarget mail = target("mail", 7, 0);
        ShareTarget recent = target("other", 8, 1000);
        List<ShareTarget> targets = new ArrayList<>(Arrays.asList(mail, youtube, recent));
        // A later lastShareTime comes first even with the largest priority (8); among equal times
        // the lower priority value leads, 0 before 7.
        Collections.sort(targets);
        assertEquals(Arrays.asList(recent, youtube, mail), targets);
    }

    private static ShareTarget target(String name, int priority, long lastShare) {
        ShareTarget target = new ShareTarget();
        target.packageName = name;
        target.priority = priority;
        target.lastShareTime = lastShare;
        return target;
    }
}
