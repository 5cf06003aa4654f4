/*
 * A debug screen that pushes a live stream to an RTMP address built from a server URL and a stream
 * key, either typed in or filled from a preset list. Pressing start builds the address, creates a
 * session, stops any earlier publisher and prepares a new one. The publish listener begins the
 * actual push only when preparation ends with code 0. Status changes toggle the inputs and show a
 * toast on the UI thread. Stop, back and onDestroy all end publishing through the same helper,
 * which does nothing when no publisher is set.
 */
package com.dravelor.recorder.screen.recorder.main.settings.debug;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.c.a.a.d_2;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.live.common.media.info.LiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.media.publish.LivePublisher;
import com.dravelor.recorder.screen.recorder.main.live.common.media.publish.PublishConfigs;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;

public class RtmpPushActivity extends AppCompatActivity {
    private TextInputEditText rtmpUrlInput;
    private TextInputEditText secretInput;

    /**
     * Set by start and read in onPrepareEnd, so the push always uses the session from the most
     * recent start.
     */
    private d_2 rtmpSession;
    private LivePublisher publisher;
    private Spinner serverSpinner;

    private LivePublisher.OnDurationListener durationListener = new LivePublisher.OnDurationListener() {
        @Override
        public void onDuration(long millis) {
            Logger.d("RtmpPush", "live duration:" + TimeFormatter.formatDuration(millis));
        }
    };
    /**
     * This drives the two-step flow: start only calls prepare, and onPrepareEnd decides whether
     * startPublish runs.
     */
    private LivePublisher.OnPublishListener publishListener = new LivePublisher.OnPublishListener() {
        @Override
        public void onLiveInfo(LiveInfo info, String error) {

        }

        @Override
        public void onPublishStart(LivePublisher worker) {
            Logger.d("RtmpPush", "publish start");
        }

        @Override
        public void onPublishStopped(LivePublisher worker, int streamId, long duration) {
            Logger.d("RtmpPush", "publish stopped:" + streamId + ", durations:" + duration);
            // Passing false shows the inputs again so another address can be entered.
            showStatus(false, "Stop push.");
        }

        @Override
        public void onPublishError(LivePublisher worker, String error, java.lang.Exception ex) {
            Logger.d("RtmpPush", "publish error:" + error);
            ex.printStackTrace();
            showStatus(false, "Push error:" + error);
        }

        @Override
        public void onPublishPrepared(LivePublisher publishWorker) {
            Logger.d("RtmpPush", "publish prepared.");
        }

        @Override
        public void onPrepareEnd(LivePublisher worker, int errorCode) {
            Logger.d("RtmpPush", "publish prepare end:" + errorCode);
            // Zero means preparation succeeded; any other code leaves the publisher unstarted and
            // shows the code, for example "Push error:5".
            if (errorCode == 0) {
                showStatus(true, "Start push");
                publisher.startPublish(rtmpSession, DuRecorderApplication.getAppContext());
            } else {
                showStatus(false, "Push error:" + errorCode);
            }
        }

        @Override
        public void onConnectException(String path, Exception e) {
            Logger.d("RtmpPush", "publish connect exc:" + path);
        }

        @Override
        public void onInterrupt() {
            Logger.d("RtmpPush", "publish interrupt");
        }

        @Override
        public void onReconnectStart() {
            Logger.d("RtmpPush", "publish reconnect start");
        }

        @Override
        public void onReconnectSuccess(long used) {
            Logger.d("RtmpPush", "publish reconnect success");
        }

        @Override
        public void onReconnectFailed() {

        }
    };

    // Preset servers: display name, server URL and stream key.
    private enum StreamServer {
        HUYA("虎牙", "rtmp://ws.upstream.huya.com/huyalive", "/YOUR_STREAM_KEY"),
        DOUYU("斗鱼", "rtmp://send1.douyu.com/live", "/YOUR_STREAM_KEY"),
        PANDA("熊猫", "rtmp://ps3.live.panda.tv/live_panda", "/YOUR_STREAM_KEY"),
        CHUSHOU("触手", "rtmp://up6.kascend.com/chushou_live", "/YOUR_STREAM_KEY"),
        /**
         * Presets with empty strings clear both inputs when selected, leaving the URL and key to
         * be typed.
         */
        PENGUIN("企鹅", "", ""),
        LONGZHU("龙珠", "", ""),
        HUOMAO("火猫", "rtmp://send-e.huomaotv.cn/live", "/YOUR_STREAM_KEY"),
        QUANMIN("全民", "rtmp://up4.quanmin.tv/live", "/YOUR_STREAM_KEY"),
        KUAISHOU("快手", "", ""),
        BILIBILI("哔哩哔哩", "", ""),
        ZHANQI("战旗", "", "");
        public String displayName;
        public String serverUrl;
        public String streamKey;

        private StreamServer(String displayName, String serverUrl, String streamKey) {
            this.displayName = displayName;
            this.serverUrl = serverUrl;
            this.streamKey = streamKey;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString for each spinner row, so the rows show display names
            // rather than constant names.
            return displayName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.id.default_activity_button);
        serverSpinner = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.rtmp_server_spinner);
        rtmpUrlInput = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.rtmp_server_input);
        secretInput = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.rtmp_secret_input);
        serverSpinner.setAdapter(new ArrayAdapter<StreamServer>(this, android.R.layout.simple_spinner_item, StreamServer.values()));
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly onto values() because the adapter was built from the
                // same array in the same order.
                StreamServer server = StreamServer.values()[position];
                rtmpUrlInput.setText(server.serverUrl);
                secretInput.setText(server.streamKey);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void start(View view) {
        // If either input returns null text, start ends before any session or publisher changes.
        if (rtmpUrlInput.getText() == null || secretInput.getText() == null) {
            return;
        }
        String rtmpUrl = rtmpUrlInput.getText().toString();
        String secret = secretInput.getText().toString();
        // Join server URL and stream key with a single slash.
        if (rtmpUrl.endsWith("/")) {
            // Only one trailing slash is removed, and a slash is added to a non-empty key that
            // lacks one. For example, "x/live/" with key "abc" joins as "x/live/abc". A key of
            // "/abc" is kept as is, and an empty key adds nothing.
            rtmpUrl = rtmpUrl.substring(0, rtmpUrl.length() - 1);
        }
        if (!secret.isEmpty() && !secret.startsWith("/")) {
            secret = "/" + secret;
        }
        Logger.d("RtmpPush", "rtmp url:" + rtmpUrl + secret);
        rtmpSession = d_2.a(rtmpUrl + secret);
        // A null session ends start before stopPublishing, so any push already running keeps
        // going.
        if (rtmpSession == null) {
            return;
        }
        // The old publisher is stopped and dropped before the field is replaced, so at most one
        // publisher created here is active.
        stopPublishing();
        publisher = new LivePublisher();
        publisher.setMuted(false);
        publisher.setConfig(PublishConfigs.getDefault());
        publisher.setPublishListener(publishListener);
        publisher.setDurationListener(durationListener);
        // prepare does not start the push; the push begins from onPrepareEnd once the listener
        // reports code 0.
        publisher.prepare(DuRecorderApplication.getAppContext());
    }

    private void showStatus(final boolean show, final String status) {
        // runOnUiThread lets the publish callbacks call this while all view changes still happen
        // on the UI thread.
        runOnUiThread(() -> {
            // true hides both inputs while pushing and false shows them; an empty or null status
            // skips the toast.
            secretInput.setVisibility(show ? View.GONE : View.VISIBLE);
            rtmpUrlInput.setVisibility(show ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(status)) {
                ToastUtils.show(status);
            }
        });
    }

    public void stop(View view) {
        stopPublishing();
    }

    private void stopPublishing() {
        // The null check and the reset below make repeated calls from stop, back and onDestroy
        // harmless.
        if (publisher == null) {
            return;
        }
        publisher.stop();
        publisher = null;
    }

    @Override
    public void onBackPressed() {
        // Publishing stops before super.onBackPressed, so the push ends as the screen closes.
        stopPublishing();
        ToastUtils.show("Stop push....");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopPublishing();
        super.onDestroy();
    }
}
