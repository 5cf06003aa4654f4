package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

/**
 * Holds the setting activity its failure listener shows toasts on.
 */
class FacebookLiveSettingActivity$4 {
   final FacebookLiveSettingActivity this$0;

   FacebookLiveSettingActivity$4(FacebookLiveSettingActivity activity) {
      this.this$0 = activity;
   }
}
