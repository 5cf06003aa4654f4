/*
 * Holds four LiveData values for observers bound to a LifecycleOwner: the logged-in flag, the user
 * name, the sharing flag and the share link. Each value is created lazily in one of two ways. The
 * private getter, used by the observe and read methods, seeds the value with false or an empty
 * string. The setter creates it without a seed and then sets the given value. LiveData.setValue
 * must be called on the main thread.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.activity;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;

public class TwitchViewModel extends ViewModel {

    private MutableLiveData<Boolean> loggedInData;
    private MutableLiveData<String> userNameData;
    private MutableLiveData<Boolean> sharingData;
    private MutableLiveData<String> shareLinkData;

    public void observeLoggedIn(LifecycleOwner owner, Observer<Boolean> observer) {
        getLoggedInData().observe(owner, observer);
    }

    /**
     * The false seed means a first observer receives false at once instead of waiting for a value.
     */
    private MutableLiveData<Boolean> getLoggedInData() {
        if (loggedInData == null) {
            loggedInData = new MutableLiveData<>();
            loggedInData.setValue(false);
        }

        return loggedInData;
    }

    /**
     * Goes through unboxOrFalse so that a null value reads as false.
     */
    public boolean isLoggedIn() {
        return unboxOrFalse(getLoggedInData().getValue());
    }

    /**
     * Creates the LiveData if needed, without the seed, so observers see only the value passed in.
     */
    public void setLoggedIn(boolean loggedIn) {
        if (loggedInData == null) {
            loggedInData = new MutableLiveData<>();
        }
        loggedInData.setValue(loggedIn);
    }



    /**
     * A null name is stored as given and delivered to observers as null, not as the empty-string
     * seed.
     */
    public void setUserName(String userName) {
        if (userNameData == null) {
            userNameData = new MutableLiveData<>();
        }
        userNameData.setValue(userName);
    }

    public void observeUserName(LifecycleOwner owner, Observer<String> observer) {
        getUserNameData().observe(owner, observer);
    }

    private MutableLiveData<String> getUserNameData() {
        if (userNameData == null) {
            userNameData = new MutableLiveData<>();
            userNameData.setValue("");
        }

        return userNameData;
    }


    public void observeSharing(LifecycleOwner owner, Observer<Boolean> observer) {
        getSharingData().observe(owner, observer);
    }

    private MutableLiveData<Boolean> getSharingData() {
        if (sharingData == null) {
            sharingData = new MutableLiveData<>();
            sharingData.setValue(false);
        }

        return sharingData;
    }

    public boolean isSharing() {
        return unboxOrFalse(getSharingData().getValue());
    }

    public void setSharing(boolean sharing) {
        if (sharingData == null) {
            sharingData = new MutableLiveData<>();
        }
        sharingData.setValue(sharing);
    }



    public void observeShareLink(LifecycleOwner owner, Observer<String> observer) {
        getShareLinkData().observe(owner, observer);
    }

    /**
     * Seeded with an empty string, so an observer attached before any setShareLink call receives
     * "" rather than nothing.
     */
    private MutableLiveData<String> getShareLinkData() {
        if (shareLinkData == null) {
            shareLinkData = new MutableLiveData<>();
            shareLinkData.setValue("");
        }

        return shareLinkData;
    }

    public void setShareLink(String shareLink) {
        if (shareLinkData == null) {
            shareLinkData = new MutableLiveData<>();
        }
        shareLinkData.setValue(shareLink);
    }



    /**
     * Maps a null Boolean to false so the read methods never throw on unboxing.
     */
    private boolean unboxOrFalse(Boolean value) {
        if (value != null) {
            return value;
        }
        return false;
    }
}
