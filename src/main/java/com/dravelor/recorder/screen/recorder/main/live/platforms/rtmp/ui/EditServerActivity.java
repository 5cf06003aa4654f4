/*
 * A form for adding or editing one RTMP server. start(context) opens it empty, and start(context,
 * server) passes a parcelable RtmpServer that pre-fills the URL, password and name fields. Saving
 * trims the inputs, checks the URL and builds an RtmpServer that keeps the edited entry's id. That
 * server goes to ServerManagerViewModel.addServer, then the server list opens and this page
 * closes. The save button is shown only while the observed server count is below 10.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model.RtmpServer;
import com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.viewmodel.ServerManagerViewModel;
import com.dravelor.recorder.screen.recorder.ui.FontTextView;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

/**
 * 普通RTMP推流平台服务器编辑页面
 */
public class EditServerActivity extends BaseActivity implements View.OnClickListener {

    private EditText urlInput;
    private EditText passwordInput;
    private EditText nameInput;
    private FontTextView saveView;
    private FontTextView urlErrorView;
    /**
     * Null when the page was opened to add a server; otherwise the entry whose id is carried into
     * the saved server.
     */
    private RtmpServer serverInfo;
    private ServerManagerViewModel viewModel;
    private String url;
    private String password;
    private String customName;
    private int serverCount;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditServerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context, RtmpServer serverInfo) {
        Intent intent = new Intent(context, EditServerActivity.class);
        // The "data" key must match the one read back with getParcelableExtra in onCreate.
        intent.putExtra("data", serverInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_rtmp_edit_server_layout);
        initTitleBar();
        urlInput = findViewById(R.id.et_rtmp_url);
        // The watcher is attached before the fields are pre-filled, so setting the stored URL also
        // runs afterTextChanged.
        urlInput.addTextChangedListener(urlTextWatcher);
        passwordInput = findViewById(R.id.et_rtmp_password);
        nameInput = findViewById(R.id.et_rtmp_custom_name);
        urlErrorView = findViewById(R.id.tv_rtmp_url_error);
        saveView = findViewById(R.id.tv_save);
        saveView.setOnClickListener(this);
        serverInfo = (RtmpServer) getIntent().getParcelableExtra("data");
        if(serverInfo != null) {
            urlInput.setText(serverInfo.getServerUrl());
            urlInput.setSelection(urlInput.getText().length());
            passwordInput.setText(serverInfo.getPassword());
            passwordInput.setSelection(passwordInput.getText().length());
            nameInput.setText(serverInfo.getName());
            nameInput.setSelection(nameInput.getText().length());
        }
        viewModel = ViewModelProviders.of(this).get(ServerManagerViewModel.class);
        // Example: with 10 or more stored servers the save button is GONE, and with 9 it is
        // VISIBLE. This applies when editing an existing entry as well as when adding one.
        ThreadUtils.runOnUiThread(() -> viewModel.getServerCount().observe(this, integer -> {
            serverCount = integer;
            if(serverCount >= 10) {
                saveView.setVisibility(View.GONE);
            } else {
                saveView.setVisibility(View.VISIBLE);
            }
        }));
    }

    private TextWatcher urlTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the URL hides the previous error until the next save attempt validates
            // again.
            urlErrorView.setVisibility(View.GONE);
        }
    };

    private void initTitleBar() {
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_rtmp_edit_server_title);
        findViewById(R.id.durec_back).setOnClickListener(view -> finish());
    }

    @Override
    public void onClick(View v)  {
        url = urlInput.getText().toString().trim();
        String errorMsg = validateServerUrl(url);
        if( !TextUtils.isEmpty(errorMsg ) ) {
            urlErrorView.setText(errorMsg);
            urlErrorView.setVisibility(View.VISIBLE);
            return;
        }
        // Password and name are not validated and may be saved as empty strings.
        password = passwordInput.getText().toString().trim();
        customName = nameInput.getText().toString().trim();
        RtmpServer server = new RtmpServer(url, password, customName);
        if(serverInfo != null) {
            // Reusing the stored id ties the saved server to the entry being edited.
            server.setServerId(serverInfo.getServerId());
        }
        viewModel.addServer(server);
        ServerManagerActivity.start(this);
        finish();
    }

    private String validateServerUrl(String url) {
        if( TextUtils.isEmpty(url) ) {
            return getString(R.string.durec_rtmt_server_address_null_alter);
        } else if(!url.startsWith("rtmp://")) {
            return getString(R.string.durec_rtmt_server_address_format_error);
        }
        return null;
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    public String getPageName() {
        return "EditServerActivity";
    }

}
