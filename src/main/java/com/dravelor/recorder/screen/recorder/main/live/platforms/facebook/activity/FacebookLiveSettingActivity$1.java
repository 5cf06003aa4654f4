package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

/**
 * Keeps the setting activity passed at construction and has no behavior of its own.
 */
class FacebookLiveSettingActivity$1 {
   final FacebookLiveSettingActivity val$a;

   FacebookLiveSettingActivity$1(FacebookLiveSettingActivity activity) {
      this.val$a = activity;
   }
}
