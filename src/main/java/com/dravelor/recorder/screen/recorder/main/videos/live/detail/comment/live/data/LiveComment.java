package com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data;

/**
 * A message of a live's chat: who wrote it, what, and when (ms).
 */
public class LiveComment {
    public String id;
    public String author;
    public String message;
    public long time;
}
