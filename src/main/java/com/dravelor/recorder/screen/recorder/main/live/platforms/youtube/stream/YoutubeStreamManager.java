package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.TargetSelector;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The YouTube live to be made: what the create screen set (title, description, category,
 * resolution, latency; privacy from the target selector), and, once made, its broadcast and the
 * ingest address and key the stream goes to.
 */
public class YoutubeStreamManager {
    private String title;
    private String description;
    private String channelId;
    private String resolution;
    private String latencyPreference;

    private String broadcastId;
    private String liveUrl;
    private String ingestUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLatencyPreference(String latencyPreference) {
        this.latencyPreference = latencyPreference;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Creates the broadcast and its stream on YouTube and binds them. Blocks.
     */
    public void create() throws IOException, YouTubeJsonResponseException {
        JsonObject broadcast = YoutubeApi.insertBroadcast(title, description, TargetSelector.getPrivacy(), channelId);
        JsonObject stream = YoutubeApi.insertStream(resolution, latencyPreference);
        broadcastId = broadcast.get("id").getAsString();
        liveUrl = broadcast.get("url").getAsString();
        YoutubeApi.bind(broadcastId, stream.get("id").getAsString());
        ingestUrl = stream.get("ingestionAddress").getAsString() + "/" + stream.get("streamName").getAsString();
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /** Where the stream is sent: the ingest address and the stream key. */
    public String getIngestUrl() {
        return ingestUrl;
    }

    public void clear() {
        broadcastId = null;
        liveUrl = null;
        ingestUrl = null;
    }
}
