package com.dravelor.recorder.screen.recorder.main.account;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.account.model.LoginInfoItem;

/**
 * Signed-in account of the live platforms (first YouTube, second Facebook, third Twitch, fourth
 * Tamago). Sign-in services are not rebuilt, so no account picture is known and release() has
 * nothing to let go of.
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
    }
}
