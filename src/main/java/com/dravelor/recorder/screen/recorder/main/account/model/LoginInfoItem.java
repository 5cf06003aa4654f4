package com.dravelor.recorder.screen.recorder.main.account.model;

/**
 * A signed-in account as the live screens and account views show it: its name and picture.
 */
public class LoginInfoItem {
    private final String name;
    private final String avatarUrl;

    public LoginInfoItem(String name, String avatarUrl) {
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhotoUrl() {
        return avatarUrl;
    }
}
