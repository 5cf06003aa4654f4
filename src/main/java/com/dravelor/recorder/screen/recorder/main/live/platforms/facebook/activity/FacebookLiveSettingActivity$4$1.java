package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

import appstacks.message.R;

import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.service.FacebookCallback;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

/**
 * Maps each Facebook callback failure to a toast. Errors and error codes share one message, and
 * exceptions and timeouts share the connection-failed message.
 */
class FacebookLiveSettingActivity$4$1 extends FacebookCallback.Listener {
   final FacebookLiveSettingActivity$4 val$a;

   FacebookLiveSettingActivity$4$1(FacebookLiveSettingActivity$4 outer) {
      this.val$a = outer;
   }

   @Override
   public void onError() {
      ToastUtils.show(this.val$a.this$0.getString(R.style.Widget_AppCompat_SearchView_ActionBar));
   }

   @Override
   public void onFailure(Exception exception) {
      // The exception is not shown or logged. The user sees only the generic connection message.
      ToastUtils.show(this.val$a.this$0.getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_failed_to_connect_facebook));
   }

   @Override
   public void onErrorCode(int code) {
      // The numeric code never reaches the user, so all codes look the same.
      ToastUtils.show(this.val$a.this$0.getString(R.style.Widget_AppCompat_SearchView_ActionBar));
   }

   @Override
   public void onTimeout() {
      ToastUtils.show(this.val$a.this$0.getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_failed_to_connect_facebook));
   }
}
