/*
 * Shows a page that, while Wi-Fi is connected, starts the shared WiFiTransManager at the device's
 * Wi-Fi IP on port 18000, then shows the resulting http address and the network name. Without
 * Wi-Fi it shows a prompt asking for Wi-Fi instead. onCreate registers a connectivity receiver
 * that repeats the same choice on each broadcast, so the screen follows network changes while it
 * is open. Both the title-bar back view and the system back key open a confirmation dialog rather
 * than leaving at once. onDestroy stops the manager and unregisters the receiver, undoing the
 * setup done in onCreate.
 */
package com.dravelor.recorder.screen.recorder.main.wifitrans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

public class WiFiTransActivity extends BaseActivity {

    private TextView tipsView;
    private TextView ipAddressView;
    private TextView wifiNameView;

    /**
     * Runs on each connectivity broadcast and makes the same Wi-Fi check as onCreate. A reconnect
     * calls showWifiTransInfo again, which calls start on the manager and rewrites the shown
     * address. A disconnect only hides the address and name views.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isWifiConnected(context)) {
                showWifiTransInfo();
            } else {
                showWifiNeeded();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_wifi_trans);
        initTitleBar();

        // These views must be found before the receiver is registered and before the first check,
        // because both paths write to them.
        tipsView = (TextView) findViewById(R.id.wifi_trans_tips);
        ipAddressView = (TextView) findViewById(R.id.wifi_trans_ipadress);
        wifiNameView = (TextView) findViewById(R.id.wifi_trans_wifiname);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it must be unregistered on that same context,
        // which onDestroy does.
        getApplicationContext().registerReceiver(networkReceiver, filter);

        // Sets the initial state here instead of waiting for the first broadcast to arrive.
        if (NetworkUtils.isWifiConnected(getApplication())) {
            showWifiTransInfo();
        } else {
            showWifiNeeded();
        }
        
        // Reports one entry event each time the activity is created.
        com.dravelor.recorder.screen.recorder.report.EventReporter.reportEvent("wifi_transfer", "wifi_enter", null);
    }

    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.durec_title);
        titleText.setText(R.string.durec_wifi_transfer);

        View back = findViewById(R.id.durec_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back view does not finish the page directly; it asks first, the
                // same as onBackPressed.
                showExitDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server started by showWifiTransInfo, so it does not keep running after the
        // page is gone.
        WiFiTransManager.getInstance().stop();

        getApplicationContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish-on-back with the confirmation dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleVisible(false);
        customDialog.setCloseButtonVisible(false);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View customView = inflater.inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) customView.findViewById(R.id.emoji_icon))
                .setImageResource(R.drawable.durec_emoji_smile);
        customView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) customView.findViewById(R.id.emoji_message)).setText(getString(R.string.durec_wifi_transfer_dialog_msg_new,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));

        customDialog.setView(customView);
        // Dismisses the dialog and then finishes; finishing leads to onDestroy, which stops the
        // server and unregisters the receiver.
        customDialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finish();
            }
        });

        // Only dismisses the dialog, so the page stays open and the server keeps running.
        customDialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Touching outside the dialog closes it the same way as the negative button, leaving the
        // page open.
        customDialog.setCanceledOnTouchOutside(true);

        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        customDialog.show();
    }

    private void showWifiTransInfo() {

        tipsView.setText(R.string.durec_wifi_transfer_msg);

        // The IP is read before start and passed to it, together with the fixed port 18000.
        String ip = WiFiInfoHelper.getIpAddress(getApplicationContext());

        wifiNameView.setVisibility(View.VISIBLE);
        String wiFiName = WiFiInfoHelper.getWifiName(getApplicationContext());
        wifiNameView.setText(getString(R.string.durec_wifi_transfer_name, wiFiName));

        // Init http server
        WiFiTransManager manager = WiFiTransManager.getInstance();
        manager.start(ip, 18000);

        ipAddressView.setVisibility(View.VISIBLE);
        ipAddressView.setText("http" + "://" + manager.getHost() + ":" + manager.getPort());
    }

    private void showWifiNeeded() {
        // Only changes the text and hides the views; the manager is not stopped here and keeps
        // running until onDestroy.
        tipsView.setText(R.string.durec_wifi_transfer_wifi_needed);
        ipAddressView.setVisibility(View.GONE);
        wifiNameView.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        return "WIFI-Trans";
    }
}
