/*
 * Holds one Facebook live while it is prepared. The screens set where it is posted and its title,
 * and once the API has answered, the multicast controller stores the live video id, host URL and
 * key here. Most members are plain setters and getters, and only the target id is derived,
 * choosing among three sources in a fixed order. The enabled flag is the only field with a
 * non-null default.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;

/**
 * The Facebook live being prepared: where it is posted (page, group or own timeline), its title,
 * and what the API answered (live video id, RTMP host and key, permalink).
 */
public class FacebookLiveInfo {
    private String avatarUrl;
    private String liveTitle;
    private String targetId;
    private FacebookPrivacyTarget privacyTarget;
    private FacebookPrivacyCategory privacyCategory;
    private String videoId;
    private String permalink;
    private String liveVideoId;
    private String hostUrl;
    private String secretKey;
    /**
     * Starts true, so a fresh instance counts Facebook as offered until setEnabled(false) is
     * called; the multicast settings model reads it before adding a Facebook sign-out row.
     */
    private boolean enabled = true;
    private String shareUrl;
    private String formattedShareUrl;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setPrivacyTarget(FacebookPrivacyTarget target) {
        privacyTarget = target;
    }

    public void setPrivacyCategory(FacebookPrivacyCategory category) {
        privacyCategory = category;
    }

    public FacebookPrivacyCategory getPrivacyCategory() {
        return privacyCategory;
    }

    public boolean hasPrivacyCategory() {
        return privacyCategory != null;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** The page or group posted to, else the set id (null: the user's own timeline). */
    public String getTargetId() {
        // A chosen page or group wins over a category, which wins over an id set directly. For
        // example, with a target of id "p1" and a category also set, "p1" is returned. The value
        // from setTargetId is used only when both are null.
        if (privacyTarget != null) {
            return privacyTarget.id;
        }
        if (privacyCategory != null) {
            return privacyCategory.id;
        }
        return targetId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public String getPermalink() {
        return permalink;
    }

    public void setLiveVideoId(String liveVideoId) {
        this.liveVideoId = liveVideoId;
    }

    public String getLiveVideoId() {
        return liveVideoId;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    /**
     * Alias of setHostUrl: both names write the same field, so getHostUrl returns whichever was
     * called last.
     */
    public void setLiveHostUrl(String hostUrl) {
        setHostUrl(hostUrl);
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Alias of setSecretKey; there is a single key field.
     */
    public void setLiveSecretKey(String secretKey) {
        setSecretKey(secretKey);
    }

    /** Whether Facebook is offered for the live (the multicast screens may leave it out). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setFormattedShareUrl(String formattedShareUrl) {
        this.formattedShareUrl = formattedShareUrl;
    }
}
