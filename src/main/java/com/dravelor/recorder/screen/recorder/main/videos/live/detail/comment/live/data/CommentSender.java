/*
 * Keeps a live chat in step by polling its messages, and sends and deletes messages, reporting
 * through a CommentCallback. start polls at once, and each successful answer schedules the next
 * poll 5 s later on a main-looper Handler. stop ends the chain through the started flag, the
 * generation counter and removal of the queued poll. Messages are kept in arrival order,
 * de-duplicated by id across polls, and a failed poll stops polling until start runs again.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.MessageRobotApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A live's chat on YouTube: reads its messages every few seconds while started, sends and deletes
 * messages, and reports to its callback on the main thread.
 */
public class CommentSender {
    static final long POLL_INTERVAL_MS = 5000;

    private String chatId;
    private CommentCallback callback;
    private boolean started;
    /**
     * Raised by stop; a poll answer schedules the next poll only if the generation still matches.
     * This way a stop followed by start while a request is in flight does not leave two poll
     * chains.
     */
    private int generation;
    private final LinkedList<LiveComment> comments = new LinkedList<>();
    /**
     * Every id ever received; never cleared, so a deleted message does not come back as new.
     */
    private final Set<String> seenIds = new HashSet<>();
    /**
     * One Runnable instance, so removeCallbacks in stop finds the queued poll.
     */
    private final Runnable poll = this::poll;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCallback(CommentCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Calling start while already started does nothing, so repeated calls do not add poll
        // chains.
        if (!started) {
            started = true;
            poll();
        }
    }

    public void stop() {
        started = false;
        generation++;
        handler.removeCallbacks(poll);
    }

    public void release() {
        stop();
        // Requests still in flight then find a null callback and report nothing.
        callback = null;
    }

    private void poll() {
        if (!started) {
            return;
        }
        final int gen = generation;
        MessageRobotApi.send("youtube/v3/liveChat/messages?liveChatId=" + chatId, null, reply -> {
            List<LiveComment> newComments = new ArrayList<>();
            for (JsonElement item : reply.getAsJsonArray("items")) {
                LiveComment comment = new Gson().fromJson(item, LiveComment.class);
                // Only unseen ids count as new: polls returning a,b and then a,b,c report a,b and
                // then c.
                if (seenIds.add(comment.id)) {
                    newComments.add(comment);
                }
            }
            comments.addAll(newComments);
            if (callback != null) {
                // A copy is handed over, so the callback may keep it while this list changes. An
                // answer arriving after stop is still merged and reported; only the rescheduling
                // depends on the generation.
                callback.onCommentsLoaded(new LinkedList<>(comments), newComments);
            }
            if (started && gen == generation) {
                handler.postDelayed(poll, POLL_INTERVAL_MS);
            }
        }, e -> {
            // Any poll error ends polling, and start must be called again to resume.
            started = false;
            if (callback != null) {
                callback.onCommentsUnavailable();
            }
        });
    }

    public void sendComment(Context context, String text, String from) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        MessageRobotApi.send("youtube/v3/liveChat/messages?liveChatId=" + chatId, body, reply -> {
            if (callback != null) {
                callback.onCommentSent(from);
            }
        }, e -> {
            if (callback == null) {
                return;
            }
            // A 403 means the chat refuses this account's messages; other errors are reported with
            // the "from" tag passed in.
            if (e instanceof YouTubeJsonResponseException
                    && ((YouTubeJsonResponseException) e).getErrorDetails().getCode() == 403) {
                callback.onCommentsDisabled();
            } else {
                callback.onCommentSendFailed(from);
            }
        });
    }

    public void deleteComment(LiveComment comment) {
        JsonObject body = new JsonObject();
        body.addProperty("id", comment.id);
        MessageRobotApi.send("youtube/v3/liveChat/messages/delete?liveChatId=" + chatId, body, reply -> {
            // LiveComment does not override equals, so only the same instance held in comments is
            // removed; the callback is not told of success.
            comments.remove(comment);
        }, e -> {
            if (callback != null) {
                callback.onCommentDeleteFailed();
            }
        });
    }
}
