/*
 * Runs the settings screen for a live-streaming account: a vertical list of setting items built by
 * an item provider over a session object, with taps routed back through onItemClick. start puts
 * the launch config in a static field that initRecycler reads, and a null config is tolerated. The
 * user name shown comes from the session, then that config, and otherwise from an asynchronous
 * user-info request. Its callback also finishes a share that was requested before share text or a
 * link existed. Logout clears account state, broadcasts a local logout intent and closes the
 * screen.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.tamago.TamagoAccount;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.picker.ResolutionPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.PauseImageHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.TamagoAuthApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.ui.TamagoItemProvider;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingAdapter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.TamagoUserInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.data.TamagoLiveHelper;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TamagoLiveSettingActivity extends BaseActivity
    implements TamagoItemProvider.OnItemClickListener {
  private TwitchSettingAdapter adapter;
  /**
   * Session state read and written here: resolution, frame rate, user info and share link; the
   * item provider is built over the same object.
   */
  private TamagoSession session;
  /**
   * The same list handed to the adapter; row indexes for notifyItemChanged are looked up in it, so
   * provider items must be members of it.
   */
  private List<LiveSettingItem> items;
  private TamagoItemProvider itemProvider;
  private String shareText;
  /**
   * Guards against a second user-info request while one is outstanding; both callback outcomes
   * clear it.
   */
  private boolean fetchingUserInfo;
  /**
   * Set when share is tapped with no text and no link; only the success callback consumes it to
   * build the text and share.
   */
  private boolean shareRequested;

  /**
   * Static, so it outlives any one instance; start sets it before launching, and nothing here
   * clears it.
   */
  private static TamagoLiveSettings liveConfig;

  public static void start(Context context, TamagoLiveSettings tamagoLiveSettings) {
    TamagoLiveSettingActivity.liveConfig = tamagoLiveSettings;
    Intent intent = new Intent(context, TamagoLiveSettingActivity.class);
    context.startActivity(intent);
  }

  /**
   * Shows the picked option's label on the resolution row and stores the selected value in the
   * session.
   */
  private SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> resolutionListener =
      (view, selVal, data) -> {
        setItemText(data.label, R.id.live_setting_item_video_resolution);
        session.setResolution(selVal);
      };

  private TamagoAuthApi.UserInfoCallback userInfoCallback = new TamagoAuthApi.UserInfoCallback() {
    @Override public void onSuccess(TamagoUserInfo userInfo) {
      fetchingUserInfo = false;
      // An empty nickname leaves the row's current value untouched.
      if (!TextUtils.isEmpty(userInfo.nickname)) {
        setItemText(userInfo.nickname, R.id.live_setting_item_user_info);
      }

      // Shares only if the user tapped share while this fetch was running.
      if (shareRequested) {
        shareRequested = false;
        buildShareText();
        shareContent();
      }

      // Restores the share row to idle and enabled whether or not a share happened.
      resetShareItem();
    }

    @Override public void onError(int errorCode, VolleyError error) {
      Logger.log("tmglsa", "obtain user name error code, " + errorCode);
      fetchingUserInfo = false;
      // On failure the pending share is dropped rather than retried; a later tap starts a new
      // fetch, because the fetching flag is cleared.
      if (shareRequested) {
        shareRequested = false;
      }
      resetShareItem();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The session must exist before initRecycler, since the item provider is constructed with it.
    session = new TamagoSession();
    setContentView(R.layout.durec_live_settings_activity_layout);
    initToolbar();
    initRecycler();
  }

  private void initRecycler() {
    itemProvider = new TamagoItemProvider(session);
    items = itemProvider.createItems(this, this);
    Logger.log("tmglsa", "data size:" + items.size());
    adapter = new TwitchSettingAdapter(this, items);
    RecyclerView recyclerView = findViewById(R.id.recycleview);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

    // The name comes from the session first, then the static config, and only if both are empty is
    // a network fetch started. For example, with an empty session value and a non-empty config
    // value, the config value is shown and no request is made.
    String userInfo = liveConfig != null ? liveConfig.getUserInfo() : null;
    if (!TextUtils.isEmpty(session.getUserInfo())) {
      setItemText(session.getUserInfo(), R.id.live_setting_item_user_info);
    } else if (!TextUtils.isEmpty(userInfo)) {
      setItemText(userInfo, R.id.live_setting_item_user_info);
    } else if (!fetchingUserInfo) {
      fetchingUserInfo = true;
      requestUserInfo();
    }
  }

  private void initToolbar() {
    TextView textView = findViewById(R.id.durec_title);
    textView.setText(appstacks.message.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
    findViewById(R.id.durec_back).setOnClickListener(v -> finish());
  }

  @Override public void onItemClick(int id) {
    switch (id) {
      case R.id.live_setting_item_video_resolution:
        ResolutionPicker.show(this, session.getResolution(), session.getFrameRate(),
            resolutionListener);
        break;

      case R.id.live_setting_item_share_video:
        TamagoSettingEvents.shareClicked(false);
        // The loading path is taken only when both the cached text and the session link are empty.
        if (TextUtils.isEmpty(shareText) && TextUtils.isEmpty(session.getShareLink())) {
          Logger.log("Share Live", "Share Live Link is null.");
          shareRequested = true;
          // Puts the share row into a loading, disabled state so repeated taps cannot queue shares
          // while the fetch runs.
          updateShareItem(true, R.id.live_setting_item_share_video);

          // If initRecycler already started a fetch, this tap reuses it and relies on
          // shareRequested being seen by its callback.
          if (!fetchingUserInfo) {
            fetchingUserInfo = true;
            requestUserInfo();
          }
        } else {
          Logger.log("Share Live", "Get Share Link from Memory or SP.");
          // The text is built on the first share that has a link and then cached in the field, so
          // later taps skip building.
          if (TextUtils.isEmpty(shareText)) {
            buildShareText();
            resetShareItem();
          }
          shareContent();
        }
        break;

      case R.id.live_setting_item_logout:
        TamagoSettingEvents.logoutClicked();
        showLogoutDialog();
        break;

      case R.id.live_setting_set_pause:
        PauseImageHelper.pickImage("Tamago", this);
        break;

      default:
        break;
    }
  }

  /**
   * Marks the account logged out, releases the helper under the same tag that onDestroy uses, logs
   * out of the live manager, notifies local receivers with the "LIVE_LOGOUT" action, and finishes;
   * onDestroy then calls release a second time.
   */
  private void logout() {
    TamagoAccount.getInstance().setLoggedIn(false);
    TamagoLiveHelper.release("tmglsa");
    LiveManager.logout(this);
    Intent intent = new Intent("LIVE_LOGOUT");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    finish();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override protected String getPlatformName() {
    return "tamago";
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Logger.log("tmglsa", "onDestroy");
    TamagoLiveHelper.release("tmglsa");
  }

  /**
   * Builds only when nothing is cached and the session has a non-empty link; otherwise shareText
   * keeps its previous value, which may still be null.
   */
  private void buildShareText() {
    if (TextUtils.isEmpty(shareText)) {
      String channelName = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
      String link = session.getShareLink();
      if (!TextUtils.isEmpty(link)) {
        shareText = getString(R.string.durec_share_live_stream_detail, channelName, link);
      }
    }
  }

  private void requestUserInfo() {
    TamagoAuthApi.getUserInfo("tmglsa", userInfoCallback);
  }

  private void shareContent() {
    Logger.log("tmglsa", "share content = " + shareText);
    ShareUtils.shareText(this, shareText, null);
  }

  /**
   * A dialog with a prompt message and no title; the emoji title view is hidden. Touching outside
   * cancels it, only the positive button logs out, and the negative button is given no listener.
   */
  private void showLogoutDialog() {
    CustomDialog dialog = new CustomDialog(this);
    dialog.setTitle((String) null);
    dialog.setCanceledOnTouchOutside(true);
    View logoutView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
    ImageView imageView = logoutView.findViewById(R.id.emoji_icon);
    imageView.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
    logoutView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
    TextView message = logoutView.findViewById(R.id.emoji_message);
    message.setText(R.string.durec_log_out_prompt);

    dialog.setCustomView(logoutView);
    dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        TamagoSettingEvents.logoutConfirmed();
        logout();
      }
    });
    dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
    dialog.show();
  }

  private void resetShareItem() {
    updateShareItem(false, R.id.live_setting_item_share_video);
  }

  /**
   * Casts the found item to LoadingSettingItem, so the id must map to such an item; the loading
   * and enabled flags are always kept opposite.
   */
  private void updateShareItem(boolean inProgress, int id) {
    LoadingSettingItem shareItem = (LoadingSettingItem) itemProvider.findItem(id);
    shareItem.setLoading(inProgress);
    shareItem.setEnabled(!inProgress);

    int index = items.indexOf(shareItem);
    adapter.notifyItemChanged(index);
  }

  /**
   * Finds the row by id, sets its value and refreshes only that row.
   */
  private void setItemText(String text, int id) {
    LiveSettingItem item = itemProvider.findItem(id);
    item.setValue(text);

    int index = items.indexOf(item);
    adapter.notifyItemChanged(index);
  }

  /**
   * Handles only request code 254 with RESULT_OK and non-null data. The first selected media's
   * path becomes the pause image, and any further selected items are ignored.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 254
        && resultCode == RESULT_OK
        && data != null) {
      ArrayList<MediaItem> list = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
      if (list != null && list.size() > 0) {
        MediaItem item = list.get(0);
        String pausePath = item.getPath();
        Logger.log("tmglsa", "selected pause path:" + pausePath);
        PauseImageHelper.setPauseImage(this, pausePath);
      }
    }
  }

  @Override public String getPageName() {
    return "TamagoLiveSettingActivity";
  }
}
