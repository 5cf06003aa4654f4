/*
 * Holds four observable values for a live session: a logged-in flag, user info, a pending flag and
 * a share link. Each is created lazily on first use. The observe methods and isLoggedIn go through
 * private getters that seed a default (false or an empty string) when they create the value. The
 * setters create the value without a default because they set it at once. A flag that was never
 * set therefore reads false and reaches observers as false.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

public class TamagoViewModel extends ViewModel {
  private MutableLiveData<Boolean> loggedIn;
  private MutableLiveData<String> userInfo;
  private MutableLiveData<Boolean> pending;
  private MutableLiveData<String> shareLink;

  public void observeLoggedIn(LifecycleOwner owner, Observer<Boolean> observer) {
    loggedInData().observe(owner, observer);
  }

  /**
   * Creates the flag seeded with false on first access; observeLoggedIn and isLoggedIn both go
   * through here.
   */
  private MutableLiveData<Boolean> loggedInData() {
    if (loggedIn == null) {
      loggedIn = new MutableLiveData<>();
      loggedIn.setValue(Boolean.FALSE);
    }
    return loggedIn;
  }

  public boolean isLoggedIn() {
    Boolean value = loggedInData().getValue();
    return nullToFalse(value);
  }

  /**
   * Creates without seeding, since the value is assigned right after; later observers then see the
   * stored value.
   */
  public void setLoggedIn(boolean logged) {
    if (loggedIn == null) {
      loggedIn = new MutableLiveData<>();
    }
    loggedIn.setValue(logged);
  }

  public void setUserInfo(String info) {
    if (userInfo == null) {
      userInfo = new MutableLiveData<>();
    }
    userInfo.setValue(info);
  }

  public void observeUserInfo(LifecycleOwner owner, Observer<String>observer) {
    userInfoData().observe(owner, observer);
  }

  /**
   * Seeds an empty string so the first observer gets a non-null value.
   */
  private MutableLiveData<String> userInfoData() {
    if (userInfo == null) {
      userInfo = new MutableLiveData<>();
      userInfo.setValue("");
    }
    return userInfo;
  }

  public void observePending(LifecycleOwner owner, Observer<Boolean>observer) {
    pendingData().observe(owner, observer);
  }

  /**
   * Seeds false on creation; setPending skips the seed because it sets the value immediately.
   */
  private MutableLiveData<Boolean> pendingData() {
    if (pending == null) {
      pending = new MutableLiveData<>();
      pending.setValue(Boolean.FALSE);
    }
    return pending;
  }

  public void setPending(boolean pend) {
    if (pending == null) {
      pending = new MutableLiveData<>();
    }
    pending.setValue(pend);
  }

  public void observeShareLink(LifecycleOwner owner, Observer<String> observer) {
    shareLinkData().observe(owner, observer);
  }

  private MutableLiveData<String> shareLinkData() {
    if (shareLink == null) {
      shareLink = new MutableLiveData<>();
      shareLink.setValue("");
    }
    return shareLink;
  }

  public void setShareLink(String link) {
    if (shareLink == null) {
      shareLink = new MutableLiveData<>();
    }
    shareLink.setValue(link);
  }

  /**
   * Maps a null Boolean to false, since unboxing null into the primitive return would throw.
   */
  private boolean nullToFalse(Boolean value) {
    return value != null ? value : false;
  }
}
