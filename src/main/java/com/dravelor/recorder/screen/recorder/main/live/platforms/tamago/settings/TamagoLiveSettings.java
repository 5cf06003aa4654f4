/*
 * Plain holder for the Tamago live being set up. Setters store their values unchecked. getUserInfo
 * is the exception: it reads nothing from this object.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings;

import com.dravelor.recorder.screen.recorder.main.account.tamago.TamagoAccount;

/**
 * The Tamago live being prepared: title, category, orientation and resolution; the address to
 * stream to once the live is created.
 */
public class TamagoLiveSettings {
    private String streamName;
    private String categoryId;
    private int orientation;
    private int resolution;
    /**
     * Stays null until setStreamUrl is called.
     */
    private String streamUrl;

    /**
     * Returns the nickname from the TamagoAccount singleton, read anew on every call rather than
     * kept in a field.
     */
    public String getUserInfo() {
        return TamagoAccount.getInstance().getNickname();
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
