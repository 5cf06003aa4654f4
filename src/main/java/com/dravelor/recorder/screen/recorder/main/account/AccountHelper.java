/*
 * Keeps one shared instance holding four LiveData streams of signed-in account info. Only the
 * first stream is ever given a value, by refresh, which reads YoutubeAccountManager; observers of
 * the other three see no value. getRepository refreshes on every call, but getInstance does not,
 * so a caller that uses only getInstance sees an unset first stream until refresh runs. release
 * drops the instance, and the next call builds new streams that earlier observers are not attached
 * to.
 */
package com.dravelor.recorder.screen.recorder.main.account;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.account.model.LoginInfoItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;

/**
 * Signed-in accounts of the live platforms. The first stream is the YouTube account; the other
 * platforms' sign-ins are not kept here, so their streams stay empty.
 */
public class AccountHelper {
    private static AccountHelper instance;

    private final MutableLiveData<LoginInfoItem> firstInfo = new MutableLiveData<>();
    private final MutableLiveData<LoginInfoItem> secondInfo = new MutableLiveData<>();
    private final MutableLiveData<LoginInfoItem> thirdInfo = new MutableLiveData<>();
    private final MutableLiveData<LoginInfoItem> fourthInfo = new MutableLiveData<>();

    public static synchronized AccountHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    public static synchronized AccountHelper getRepository(Context context) {
        if (instance == null) {
            instance = new AccountHelper();
        }
        // refresh uses setValue, which LiveData allows only on the main thread, so getRepository
        // must be called there.
        instance.refresh();
        return instance;
    }

    /** Reads the YouTube account again, for instance after a sign-in or sign-out. */
    public void refresh() {
        YoutubeAccountManager account = YoutubeAccountManager.getInstance();
        // Null when signed out, so observers are told to clear any account they show.
        firstInfo.setValue(account.isLoggedIn()
                ? new LoginInfoItem(account.getAccountName(), account.getPhotoUrl()) : null);
    }

    public LiveData<LoginInfoItem> getFirstInfo() {
        return firstInfo;
    }

    public LiveData<LoginInfoItem> getSecondInfo() {
        return secondInfo;
    }

    public LiveData<LoginInfoItem> getThirdInfo() {
        return thirdInfo;
    }

    public LiveData<LoginInfoItem> getFourthInfo() {
        return fourthInfo;
    }

    public static void release() {
        instance = null;
    }
}
