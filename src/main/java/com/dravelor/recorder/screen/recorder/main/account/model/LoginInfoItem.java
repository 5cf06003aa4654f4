package com.dravelor.recorder.screen.recorder.main.account.model;

/**
 * A signed-in account as the account views show it.
 */
public class LoginInfoItem {
    private final String name;
    private final String photoUrl;

    public LoginInfoItem(String name, String photoUrl) {
        this.name = name;
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
