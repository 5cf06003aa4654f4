/*
 * Runs the YouTube live donation settings screen, which shows the masked PayPal email and the
 * reward URL, a seek bar for the minimum reward, and two linked switches: one enables donations
 * and one attaches them to the live description. onCreate binds the views from LiveToolsConfig
 * values. If the network is up, it then checks PayPal availability and fetches the reward range,
 * and the range response or its failure builds the seek bar. Leaving through either back control
 * runs saveAndExit, which sends a changed minimum reward. onStop sends a changed donation switch.
 * A local broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * PayPal info or closes the screen.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Range;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.network.http.client.ApiClientFactory;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.DonationApi;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.task.UpdateDonationEnableRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.task.UpdateMinRewardRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonateAvailableResponse;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationRangeResponse;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.data.PaypalStatusStore;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.DonationReporter;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;
import com.dravelor.recorder.screen.recorder.ui.FontTextView;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationSettingActivity extends BaseActivity implements
        View.OnClickListener{
    public static final String TAG = "DonationSettingActivity";

    private TextView copyButton;
    private View loadingView;
    private FontTextView paypalEmail;
    private FontTextView rewardUrlView;
    private View limitedIcon;
    private DuSwitchButton attachSwitch;
    private DuSwitchButton donationSwitch;

    private String rewardUrl;
    /**
     * Whether the limited mark is showing. It is cleared once the user opens the PayPal account
     * editor.
     */
    private boolean isLimited;
    /**
     * Stays true until checkDonateAvailable gets a usable response. It is passed to
     * PaypalAccountEditActivity and to the edit-click report.
     */
    private boolean paypalAvailable = true;
    /**
     * initialReward is the stored minimum reward read in setupSeekBar, and selectedReward follows
     * the seek bar. Both stay 0 until setupSeekBar runs, so saveAndExit sends no reward update
     * before the seek bar exists.
     */
    private float initialReward;
    private float selectedReward;
    /**
     * Read from config when the activity is constructed. onStop syncs only when donationEnabled
     * differs from it, and a successful sync replaces it with the server's value.
     */
    private boolean originalDonation = LiveToolsConfig.isDonationEnabled();
    private boolean donationEnabled = originalDonation;
    /**
     * Attach counts as enabled only when donation is also enabled, which matches the rule the two
     * toggle methods keep.
     */
    private boolean attachEnabled = donationEnabled && LiveToolsConfig.isAttachToLiveDesc();
    /**
     * minReward and maxReward are in dollars, truncated to tenths. They come first from the cached
     * config range and then from the server.
     */
    private float minReward;
    private float maxReward;

    /**
     * Truncates rather than rounds, so 4.99 becomes 4.9.
     */
    static float formatReward(float source){
        return roundToTenth(source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.support.v7.appcompat.R.id.parentPanel);
        initViews();
        bindViews();
        // loadData starts the asynchronous requests. The receiver is a field initialised at
        // construction, so it already exists when it is registered here.
        loadData();
        // 注册本地广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED");
        filter.addAction("com.dravelor.recorder.audio.videoeditor.action.PAYPAL_CLEARED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when PaypalAccountEditActivity covers this screen, so the sync can fire
        // more than once. originalDonation changes only on a successful response, so a failed sync
        // is retried on the next stop.
        if(originalDonation != donationEnabled){
            syncDonationSetting(donationEnabled);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void initViews(){
        TextView titleView = findViewById(R.id.durec_title);
        titleView.setText(getResources().getString(appstacks.message.R.style.Base_Widget_AppCompat_ActionMode));
        // The title bar's back view goes through saveAndExit, the same as the system back key.
        findViewById(R.id.durec_back).setOnClickListener(view -> saveAndExit());
    }

    private void bindViews() {
        loadingView = findViewById(R.id.loading_view);
        copyButton = findViewById(R.id.btn_copy);
        paypalEmail = findViewById(R.id.paypal_email);
        rewardUrlView = findViewById(R.id.tv_live_reward_url);

        findViewById(R.id.rl_paypal_account).setOnClickListener(this);
        copyButton.setOnClickListener(this);
        // Must run after paypalEmail, rewardUrlView and copyButton are found, because
        // refreshPaypalInfo writes to all three.
        refreshPaypalInfo();

        limitedIcon = findViewById(R.id.limited_icon);

        // attach to live setting
        attachSwitch = findViewById(R.id.attach_to_live_desc_switch);
        attachSwitch.setChecked(attachEnabled);
        // The switches ignore direct taps. Clicks land on their parent rows, so every change goes
        // through toggleAttach or toggleDonation and keeps the two switches linked.
        attachSwitch.setClickable(false);
        findViewById(R.id.attach_to_live_desc).setOnClickListener(this);

        // enable donation setting
        donationSwitch = findViewById(R.id.enable_donation_switch);
        donationSwitch.setChecked(donationEnabled);
        donationSwitch.setClickable(false);
        findViewById(R.id.enable_donation).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void setupSeekBar() {
        TextView currentValueView = findViewById(R.id.current_value);
        TextView minValueView = findViewById(R.id.min_value);
        TextView maxValueView = findViewById(R.id.max_value);

        minValueView.setText("$"+minReward);
        maxValueView.setText("$"+maxReward);

        SeekBar seekBar = findViewById(R.id.seekbar);
        // Progress counts tenths of a dollar above minReward. For example, with a range of 1.0 to
        // 50.0, the maximum progress is 500 - 10 = 490.
        int maxProgress = valueToProgress(maxReward);
        seekBar.setMax(maxProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With minReward 1.0, progress 25 maps to (25 + 10) / 10 = 3.5.
                float value = progressToValue(progress);
                currentValueView.setText("$"+value);
                selectedReward = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The stored minimum is in cents, and the current minReward in cents is the default. A
        // stored 250 becomes 2.5.
        Long currentMinReward = LiveToolsConfig.getMinReward((int) (minReward*100));
        initialReward = (float)currentMinReward/100;

        // Clamping keeps a previously saved value inside a range the server may have narrowed
        // since it was saved.
        selectedReward = clampReward(initialReward);
        int progress = valueToProgress(selectedReward);

        seekBar.setProgress(progress);
        currentValueView.setText("$"+selectedReward);
    }

    private void loadData() {
        // When offline, neither request runs. setupSeekBar is then never called, and the seek bar
        // keeps its layout defaults.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.durec_network_error);
            return;
        }

        checkDonateAvailable();
        fetchDonationRange();
    }

    private void checkDonateAvailable() {
        ApiClientFactory.create(DonationApi.class).checkDonateAvailable().enqueue(new Callback<DonateAvailableResponse>() {
            @Override
            public void onResponse(Call<DonateAvailableResponse> call, Response<DonateAvailableResponse> response) {
                DonateAvailableResponse result = response.body();
                // An unusable response leaves the availability unchanged, so paypalAvailable stays
                // at its default true.
                if (!response.isSuccessful() || result==null ||  result.result==null) {
                    return;
                }

                PaypalStatusStore.setPaypalAvailable(result.result.available);
                setLimitedMark(result.result.available);
            }

            @Override
            public void onFailure(Call<DonateAvailableResponse> call, Throwable t) {
                Logger.d(TAG, "checkDonateAvailable fail:" + t.getMessage());
            }
        });
    }

    private void setLimitedMark(boolean paypalAvailable) {
        this.paypalAvailable = paypalAvailable;
        // Whether the mark shows is decided by PaypalStatusStore, not directly by the argument.
        // This method only makes the icon visible, and hiding it happens in onClick.
        isLimited = PaypalStatusStore.shouldShowLimitedMark();
        Logger.d(TAG, "showLimitedMark: mIsShowLimitedMark:" + isLimited + " paypalAvailable:" + paypalAvailable);
        if (isLimited) {
            limitedIcon.setVisibility(View.VISIBLE);
        }
    }

    private void fetchDonationRange() {
        // The loading view stays up until one of the two callbacks below hides it.
        loadingView.setVisibility(View.VISIBLE);
        // The cached range in cents is applied first, so the seek bar still has bounds if the
        // request fails.
        Range<Long> originRange = LiveToolsConfig.getRewardRange();
        minReward = formatReward(originRange.getLower()/(float)100);
        maxReward = formatReward(originRange.getUpper()/(float)100);
        ApiClientFactory.create(DonationApi.class).getDonationRange().enqueue(new Callback<DonationRangeResponse>() {
            @Override
            public void onResponse(Call<DonationRangeResponse> call, Response<DonationRangeResponse> response) {
                DonationRangeResponse obj = response.body();
                if(obj!=null && obj.isSuccess()) {
                    // The server range arrives in cents and is cached as-is. For example, min 100
                    // and max 5000 become 1.0 and 50.0 after the division below.
                    LiveToolsConfig.setRewardRange(obj.result.min,obj.result.max);
                    minReward = obj.result.min;
                    maxReward = obj.result.max;

                    Logger.d(TAG, "min donation range:" + minReward + "~" + maxReward);
                    minReward = formatReward((float) minReward / 100);
                    maxReward = formatReward((float) maxReward / 100);
                    Logger.d(TAG, "after format, min donation range:" + minReward + "~" + maxReward);
                }else {
                    String tips = getString(R.string.durec_fail_to_connect_service,
                            getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
                    ToastUtils.showText(tips);
                }

                // The seek bar is built on success, on an error body and in onFailure alike, each
                // time from whichever range is current.
                setupSeekBar();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<DonationRangeResponse> call, Throwable t) {
                setupSeekBar();
                loadingView.setVisibility(View.GONE);
                String tips = getString(R.string.durec_fail_to_connect_service,
                        getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
                ToastUtils.showText(tips);
            }
        });
    }

    /**
     * With a range of 1.0 to 50.0, an input of 0.5 returns 1.0, 60 returns 50.0, and 3.47 returns
     * 3.4.
     */
    private float clampReward(float reward){
        if(reward<minReward){
            reward = minReward;
        } else if(reward>maxReward){
            reward = maxReward;
        }
        reward = roundToTenth(reward);
        return reward;
    }

    /**
     * The inverse of valueToProgress. The minimum's offset in tenths is added back before dividing
     * by ten.
     */
    private float progressToValue(int progress){
        return roundToTenth((progress + toTenths(minReward))/(float)10);
    }

    private int valueToProgress(float value){
        return toTenths(value) - toTenths(minReward);
    }

    /**
     * Also called by the receiver when PAYPAL_UPDATED arrives. The copy button is disabled while
     * there is no reward URL, so it cannot copy an empty value.
     */
    private void refreshPaypalInfo() {
        String email = LiveToolsConfig.getPaypalEmail();
        if (TextUtils.isEmpty(email)) {
            paypalEmail.setText(R.string.no_connection);
        } else {
            paypalEmail.setText(maskEmail(email));
        }

        rewardUrl = LiveToolsConfig.getRewardUrl();
        if (TextUtils.isEmpty(rewardUrl)) {
            rewardUrlView.setText(R.string.no_connection);
            copyButton.setEnabled(false);
        } else {
            copyButton.setEnabled(true);
            rewardUrlView.setText(rewardUrl);
        }
    }

    /**
     * Enabling attach forces donation on. toggleDonation then finds attach already on and stops
     * there, so the mutual calls end after one step. The attach flag is written to config
     * immediately, while the donation flag waits for onStop.
     */
    private void toggleAttach(){
        boolean attachState = !attachEnabled;
        attachSwitch.setChecked(attachState);
        LiveToolsConfig.setAttachToLiveDesc(attachState);
        attachEnabled = attachState;
        if(attachEnabled && !donationEnabled){
            toggleDonation();
        }
    }

    /**
     * Disabling donation forces attach off. For example, with both on, this turns donation off,
     * and toggleAttach turns attach off without calling back, because its check needs attach to be
     * on.
     */
    private void toggleDonation(){
        boolean donateState = !donationEnabled;
        donationSwitch.setChecked(donateState);
        donationEnabled = donateState;
        if(!donationEnabled && attachEnabled){
            toggleAttach();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_paypal_account:
                LiveReporter.reportPaypalAccountClick();
                // The current paypalAvailable is passed to the editor, and opening it clears the
                // limited mark for the rest of this screen's life.
                PaypalAccountEditActivity.start(this, "from_setting", paypalAvailable);
                if (isLimited) {
                    isLimited = false;
                    limitedIcon.setVisibility(View.GONE);
                }
                DonationReporter.reportPaypalEditClick(!paypalAvailable);
                break;
            case R.id.btn_copy:
                copyRewardUrl();
                DonationReporter.reportCopyUrl();
                break;
            case R.id.attach_to_live_desc:
                toggleAttach();
                // Reports the state after the toggle, including any change forced on the other
                // switch.
                DonationReporter.reportAttachToDesc(attachEnabled);
                break;
            case R.id.enable_donation:
                toggleDonation();
                DonationReporter.reportEnableDonation(donationEnabled);
                break;
        }
    }

    /**
     * Copy reward url
     */
    private void copyRewardUrl() {
        ClipboardManager myClipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the URL from the last refreshPaypalInfo call, not a fresh config read.
        myClipboard.setText(rewardUrl);
        Toast.makeText(this, appstacks.message.R.style.Base_V7_Theme_AppCompat_Light, Toast.LENGTH_SHORT).show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DonationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @Override
    public String getPageName() {
        return "paypal setting";
    }

    private void saveAndExit() {
        // When offline, the screen closes without sending the reward change. The donation switch
        // is still handled by onStop.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.durec_network_error);
            finish();
            return;
        }

        float targetReward = selectedReward;
        // Only a changed reward is sent, converted to cents, so 3.5 is sent as 350. finish runs
        // right away without waiting for the response, so the callbacks can run after the screen
        // has closed.
        if(initialReward != selectedReward){
            LiveReporter.reportMinRewardChange(String.valueOf(targetReward));
            new UpdateMinRewardRequest(new BaseRequest.Callback<DonationSettingResponse>() {
                @Override
                public void onSuccess(DonationSettingResponse result) {
                    DonationSettingResponse.Result data = result.result;
                    // A response without a result takes the same toast path as a network failure.
                    if (data == null) {
                        onFailure("result is null:");
                        return;
                    }

                    LiveToolsConfig.saveDonationInfo(data);
                    DonationReporter.reportMinRewardSaved();

                    Logger.d(TAG, "save min reward data to " + selectedReward);
                }

                @Override
                public void onFailure(String msg) {
                    String tips = getString(R.string.durec_fail_to_connect_service,
                            getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
                    ToastUtils.showText(tips);
                }
            }, (long)(targetReward*100)).execute();
        }
        finish();
    }

    @Override
    protected String getPlatformName() {
        return "youtube";
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }

        int pos = email.indexOf("@");
        if (pos <= 1) {
            return email;
        }

        StringBuilder stringBuilder = new StringBuilder(email);
        if (pos <= 4) {
            stringBuilder.replace(1, pos - 1, "****");
        } else {
            stringBuilder.replace(2, pos - 2, "****");
        }
        return stringBuilder.toString();
    }

    // 本地广播监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED".equals(action)) {
                refreshPaypalInfo();
            }else if("com.dravelor.recorder.audio.videoeditor.action.PAYPAL_CLEARED".equals(action)){
                // Closing here skips saveAndExit, so an unsaved reward change is not sent. The
                // donation switch is still synced by onStop.
                finish();
            }
        }
    };

    /**
     * The parameter shadows the field. The flag the server returns becomes originalDonation, so
     * later stops compare against the confirmed value.
     */
    private void syncDonationSetting(boolean donationEnabled){
        LiveReporter.reportDonationSwitch(donationEnabled);

        new UpdateDonationEnableRequest(new BaseRequest.Callback<DonationSettingResponse>() {
            @Override
            public void onSuccess(DonationSettingResponse result) {
                DonationSettingResponse.Result data = result.result;
                if (data == null) {
                    onFailure("result is null:");
                    return;
                }
                originalDonation = data.isDonationEnabled();
                LiveToolsConfig.saveDonationInfo(data);
            }

            @Override
            public void onFailure(String msg) {
                String tips = getString(R.string.durec_fail_to_connect_service,
                        getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
                ToastUtils.showText(tips);
            }
        }, donationEnabled).execute();
    }

    /**
     * The int cast truncates toward zero, so 2.79 becomes 2.7.
     */
    private static float roundToTenth(float floatValue){
        int intValue = (int)(floatValue*10);
        float destNumber = intValue/((float)10);
        return destNumber;
    }
    /**
     * Truncates the same way as roundToTenth. Seek bar progress is built from the difference of
     * two of these values.
     */
    private static int toTenths(float floatValue){
        return (int)(floatValue*10);
    }
}
