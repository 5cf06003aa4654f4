package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.n;

/**
 * Each field is created lazily. The private accessors seed it with FALSE or an empty string
 * through b; the setters create it without a seed and then pass the given value to b.
 */
public class TamagoViewModel extends ViewModel {
  private n<Boolean> loggedIn;
  private n<String> userInfo;
  private n<Boolean> pending;
  private n<String> shareLink;

  public void observeLoggedIn(LifecycleOwner owner, Observer<Boolean> observer) {
    loggedInData().a(owner, observer);
  }

  private n<Boolean> loggedInData() {
    if (loggedIn == null) {
      loggedIn = new n();
      loggedIn.b(Boolean.FALSE);
    }
    return loggedIn;
  }

  /**
   * Reads through loggedInData, so state that was never touched reports false. A null value also
   * maps to false.
   */
  public boolean isLoggedIn() {
    Boolean value = loggedInData().b();
    return nullToFalse(value);
  }

  public void setLoggedIn(boolean logged) {
    if (loggedIn == null) {
      loggedIn = new n();
    }
    loggedIn.b(logged);
  }

  public void setUserInfo(String info) {
    if (userInfo == null) {
      userInfo = new n();
    }
    userInfo.b(info);
  }

  public void observeUserInfo(LifecycleOwner owner, Observer<String>observer) {
    userInfoData().a(owner, observer);
  }

  private n<String> userInfoData() {
    if (userInfo == null) {
      userInfo = new n<>();
      userInfo.b("");
    }
    return userInfo;
  }

  public void observePending(LifecycleOwner owner, Observer<Boolean>observer) {
    pendingData().a(owner, observer);
  }

  private n<Boolean> pendingData() {
    if (pending == null) {
      pending = new n();
      pending.b(Boolean.FALSE);
    }
    return pending;
  }

  public void setPending(boolean pend) {
    if (pending == null) {
      pending = new n();
    }
    pending.b(pend);
  }

  public void observeShareLink(LifecycleOwner owner, Observer<String> observer) {
    shareLinkData().a(owner, observer);
  }

  private n<String> shareLinkData() {
    if (shareLink == null) {
      shareLink = new n();
      shareLink.b("");
    }
    return shareLink;
  }

  public void setShareLink(String link) {
    if (shareLink == null) {
      shareLink = new n();
    }
    shareLink.b(link);
  }

  private boolean nullToFalse(Boolean value) {
    return value != null ? value : false;
  }
}
