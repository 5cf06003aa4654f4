package com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data;

import java.util.LinkedList;
import java.util.List;

/**
 * What a CommentSender reports on the main thread.
 */
public interface CommentCallback {
    /** comments: the whole chat so far; newComments: those new since the last report. */
    void onCommentsLoaded(LinkedList<LiveComment> comments, List<LiveComment> newComments);

    /** The chat cannot be read (ended or not found). */
    void onCommentsUnavailable();

    /** The chat refuses messages from this account. */
    void onCommentsDisabled();

    void onCommentDeleteFailed();

    void onCommentSendFailed(String from);

    void onCommentSent(String from);
}
