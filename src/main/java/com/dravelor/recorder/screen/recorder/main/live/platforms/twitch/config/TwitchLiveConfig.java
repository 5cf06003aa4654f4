/*
 * Holds the Twitch live being prepared. User id, title, category and stream URL are plain fields.
 * The user name falls back to TwitchAccountManager when unset, and the access token always comes
 * from it. The resolution index has no field here: reads and writes go straight to the account
 * manager, so every config sees the same choice. The share link is stored when given, otherwise
 * derived from the user name.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config;

import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchLiveShowContext;
import com.dravelor.recorder.screen.recorder.main.settings.option.OptionItems;

import java.util.Arrays;
import java.util.List;

/**
 * The Twitch live being prepared: account, title, category and resolution; the address to stream
 * to once the live is created.
 */
public class TwitchLiveConfig implements TwitchLiveShowContext {
    /**
     * One fixed, shared three-entry list. getResolutionIndex picks from it, so valid indexes are 0
     * to 2. Arrays.asList makes it fixed-size.
     */
    private static final List<OptionItems.Option> RESOLUTIONS = Arrays.asList(
            new OptionItems.Option("480p"), new OptionItems.Option("720p"), new OptionItems.Option("1080p"));

    private String userId;
    private String category;
    private String streamName;
    private String streamUrl;
    /**
     * Stays null until setUserName is called. While null, getUserName asks the account manager.
     */
    private String userName;
    private String shareUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String getUserName() {
        // A name set here overrides the account's name. If none is set, the current account
        // manager name is returned, which may be null.
        return userName != null ? userName : TwitchAccountManager.getInstance().getUserName();
    }

    @Override
    public String getAccessToken() {
        // No copy is kept, so a token changed in the account manager is seen on the next call.
        return TwitchAccountManager.getInstance().getAccessToken();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /** The channel page viewers open (as the API answered it, else from the name); empty until the user's name is known. */
    public String getShareUrl() {
        if (shareUrl != null) {
            return shareUrl;
        }
        String name = getUserName();
        return name == null || name.isEmpty() ? "" : "https://www.twitch.tv/" + name;
    }

    public List<OptionItems.Option> getResolutions() {
        return RESOLUTIONS;
    }

    /**
     * Not range-checked here. TwitchSettingItems uses it as an index into getResolutions(), so it
     * must be 0 to 2.
     */
    public int getResolutionIndex() {
        return TwitchAccountManager.getInstance().getResolutionIndex();
    }

    public void setResolutionIndex(int index) {
        TwitchAccountManager.getInstance().saveResolutionIndex(index);
    }
}
