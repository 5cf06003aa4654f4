/*
 * Shows a video's comment threads in a list and posts new ones, both through MessageRobotApi.send,
 * which takes a path, an optional JSON body, a success callback and a failure callback.
 * loadComments stores the video id that start() and sendComment reuse. It refills the author list
 * and the adapter's rows together, so a tapped row's position finds its author. A tap stores that
 * author in replyTo for the next send. Errors whose YouTube error code is 403 are reported as
 * comments being disabled.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.playback;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A past video's comments on YouTube, one "author: text" line each. A tap on one starts a reply to
 * its author; a sent comment goes to YouTube and the list is read again.
 */
public class PlaybackCommentView extends FrameLayout {

    /**
     * Every call site checks the callback for null, so leaving it unset only silences these
     * events.
     */
    public interface PlaybackCommentCallback {
        void onReply(String userName);

        void onSendSuccess();

        void onSendFailed();

        void onCommentsDisabled();
    }

    private final ArrayAdapter<String> adapter;
    /**
     * Kept index-aligned with the adapter's rows: both are cleared and appended in the same loop,
     * so authors.get(position) is the tapped row's author.
     */
    private final List<String> authors = new ArrayList<>();
    private PlaybackCommentCallback callback;
    private String videoId;
    /**
     * Cleared only when a send succeeds, so a failed send keeps the reply prefix for a retry.
     */
    private String replyTo;

    public PlaybackCommentView(Context context) {
        super(context);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            replyTo = authors.get(position);
            if (callback != null) {
                callback.onReply(replyTo);
            }
        });
        addView(listView);
    }

    public void setOnPlaybackCommentCallback(PlaybackCommentCallback callback) {
        this.callback = callback;
    }

    public void loadComments(String videoId) {
        this.videoId = videoId;
        MessageRobotApi.send("youtube/v3/commentThreads?videoId=" + videoId, null, reply -> {
            adapter.clear();
            authors.clear();
            for (JsonElement item : reply.getAsJsonArray("items")) {
                JsonObject comment = item.getAsJsonObject();
                authors.add(comment.get("author").getAsString());
                adapter.add(comment.get("author").getAsString() + ": " + comment.get("text").getAsString());
            }
        }, e -> {
            // Other load errors are dropped, which leaves the previous list on screen.
            if (isCommentsDisabled(e) && callback != null) {
                callback.onCommentsDisabled();
            }
        });
    }

    /** Reads the comments again, once a video has been loaded. */
    public void start() {
        if (videoId != null) {
            loadComments(videoId);
        }
    }

    /** True while a reply to someone is started and not sent. */
    public boolean hasPendingInput() {
        return replyTo != null;
    }

    public void sendComment(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("videoId", videoId);
        // With replyTo "Ann" and text "hi" the posted text is "@Ann hi"; with no reply pending it
        // is just "hi".
        body.addProperty("text", replyTo == null ? text : "@" + replyTo + " " + text);
        MessageRobotApi.send("youtube/v3/commentThreads", body, reply -> {
            replyTo = null;
            // Reloads by the stored id so the new comment shows, then reports success.
            loadComments(videoId);
            if (callback != null) {
                callback.onSendSuccess();
            }
        }, e -> {
            if (callback == null) {
                return;
            }
            if (isCommentsDisabled(e)) {
                callback.onCommentsDisabled();
            } else {
                callback.onSendFailed();
            }
        });
    }

    private static boolean isCommentsDisabled(Exception e) {
        // Only a YouTubeJsonResponseException with code 403 counts; any other exception type or
        // code does not.
        return e instanceof YouTubeJsonResponseException
                && ((YouTubeJsonResponseException) e).getErrorDetails().getCode() == 403;
    }
}
