/*
 * Builds a screen in code with one email field, filled from LiveToolsConfig, and an OK button. The
 * button trims the text, checks it and posts it as paypalEmail to DonationApi.updateSettings. Only
 * after the server succeeds does the screen store the returned donation settings and the email,
 * send the broadcast and close. A failure only shows a network toast and leaves the screen open,
 * so the user can try again.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.response.model.DonationSettingResponse;
import com.dravelor.recorder.audio.videoeditor.base.network.http.client.ApiClientFactory;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.DonationApi;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveToolsConfig;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

import java.util.Collections;

import retrofit2.Call;

/**
 * Sets the PayPal account donations are paid to: it is saved with the donation server, kept, and
 * announced with the PAYPAL_UPDATED broadcast.
 */
public class PaypalAccountEditActivity extends BaseActivity {
    /**
     * The action is sent through LocalBroadcastManager, so only receivers registered in this app's
     * process hear it; the constant is package-private, so classes in this package can register
     * for it.
     */
    static final String ACTION_PAYPAL_UPDATED = "com.dravelor.recorder.audio.videoeditor.action.PAYPAL_UPDATED";

    private EditText emailEdit;

    /**
     * Starts the screen from the given Context, with from and available carried as intent extras.
     */
    public static void start(Context context, String from, boolean available) {
        Intent intent = new Intent(context, PaypalAccountEditActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("available", available);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        emailEdit = new EditText(this);
        // The views are built in code rather than inflated, so these fixed ids are what let the
        // framework save and restore their state when the activity is recreated.
        emailEdit.setId(R.id.paypal_email);
        emailEdit.setHint(R.string.durec_ytb_paypal_email);
        emailEdit.setText(LiveToolsConfig.getPaypalEmail());
        Button save = new Button(this);
        save.setId(R.id.btn_save);
        save.setText(android.R.string.ok);
        // Trimming before the check means surrounding spaces neither fail the email pattern nor
        // reach the server.
        save.setOnClickListener(v -> save(emailEdit.getText().toString().trim()));
        content.addView(emailEdit);
        content.addView(save);
        setContentView(content);
    }

    private void save(String email) {
        // The pattern must match the whole string, so an empty field fails here and no request is
        // made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtils.show(R.string.mailbox_error);
            return;
        }
        // BaseRequest gets its Retrofit call from call() below and reports the outcome to this
        // callback.
        new BaseRequest<DonationSettingResponse>(new BaseRequest.Callback<DonationSettingResponse>() {
            @Override
            public void onSuccess(DonationSettingResponse result) {
                // The local settings are saved before the broadcast, so receivers that reread
                // LiveToolsConfig or LiveConfig see the new account.
                LiveToolsConfig.saveDonationInfo(result.result);
                LiveConfig.setYoutubeDonationAccount(email);
                LocalBroadcastManager.getInstance(PaypalAccountEditActivity.this).sendBroadcast(new Intent(ACTION_PAYPAL_UPDATED));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // On failure nothing is stored and the activity stays open with the typed email
                // still in place.
                ToastUtils.show(R.string.durec_network_error);
            }
        }) {
            @Override
            protected Call<DonationSettingResponse> call() {
                // The body is a one-entry map, so paypalEmail is the only setting sent.
                return ApiClientFactory.create(DonationApi.class).updateSettings(Collections.singletonMap("paypalEmail", email));
            }
        }.execute();
    }

    @Override
    public String getPageName() {
        return "paypal account";
    }
}
