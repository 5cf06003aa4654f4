/*
 * Runs a screen with a record toggle and a pause toggle, and turns their changes into action
 * intents sent to ScreenRecorderService. Checking record first asks the system for screen-capture
 * consent. onActivityResult then forwards the granted result to the service. The toggles are kept
 * in step with the service's real state: each onResume registers a receiver and then sends a
 * status query, and the reply broadcast is applied through updateToggleStates. Because
 * updateToggleStates detaches the listener while it sets the toggles, those updates never send
 * commands back to the service.
 */
package com.dravelor.recorder.audio.videoeditor.recorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;

import java.lang.ref.WeakReference;

public class RecordActivity extends AppCompatActivity {
    private ToggleButton mRecordButton;
    private ToggleButton mPauseButton;
    /**
     * Created in onCreate, but registered only from onResume to onPause, so status replies reach
     * the toggles only while the activity is in the foreground.
     */
    private RecordStatusReceiver mRecordStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        mRecordButton = (ToggleButton) findViewById(R.id.record_button);
        mPauseButton = (ToggleButton) findViewById(R.id.pause_button);

        // Besides clearing both toggles and disabling pause, this call is what first attaches
        // mCheckedListener, since the listener is only ever set inside updateToggleStates.
        updateToggleStates(false, false);

        if (mRecordStatusReceiver == null) {
            mRecordStatusReceiver = new RecordStatusReceiver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT");
        // The receiver is registered before the query is sent, so the service's status reply has a
        // receiver waiting when it is broadcast.
        registerReceiver(mRecordStatusReceiver, filter);
        queryRecordStatus();
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(mRecordStatusReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one passed to startActivityForResult when the record toggle is
            // checked.
            case 1: {
                // Any result other than RESULT_OK shows a toast and starts nothing.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                    return;
                }
                startRecordingService(resultCode, data);
            }
            break;
        }
    }

    private void queryRecordStatus() {
        Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
        startService(intent);
    }

    private void startRecordingService(int resultCode, Intent data) {
        final Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_START");
        intent.putExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        // Besides the result code, every extra of the consent result Intent is copied onto the
        // start intent, carrying the capture grant to the service.
        intent.putExtras(data);
        startService(intent);
    }

    private final CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.record_button:
                    if (isChecked) {
                        final MediaProjectionManager manager
                                = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        // Checking record does not start recording directly; it opens the system
                        // capture consent screen, and recording is only requested from
                        // onActivityResult.
                        final Intent intent = manager.createScreenCaptureIntent();
                        startActivityForResult(intent, 1);
                    } else {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
                        startService(intent);
                    }
                    break;
                case R.id.pause_button:
                    if (isChecked) {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE");
                        startService(intent);
                    } else {
                        final Intent intent = new Intent(RecordActivity.this, ScreenRecorderService.class);
                        intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_RESUME");
                        startService(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Static and holding the activity through a WeakReference, so the receiver does not keep the
     * activity reachable; once the activity is collected, replies are ignored.
     */
    private static final class RecordStatusReceiver extends BroadcastReceiver {
        private final WeakReference<RecordActivity> mParent;

        public RecordStatusReceiver(RecordActivity parrent) {
            mParent = new WeakReference<RecordActivity>(parrent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT".equals(action)) {
                // A reply that lacks either extra reads it as false, so a bare reply shows the
                // idle state.
                final boolean isRecording
                        = intent.getBooleanExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING", false);
                final boolean isPausing
                        = intent.getBooleanExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", false);
                final RecordActivity parent = mParent.get();
                if (parent != null) {
                    parent.updateToggleStates(isRecording, isPausing);
                }
            }
        }
    }

    private void updateToggleStates(boolean isRecording, boolean isPausing) {
        // Both listeners are detached first so that the setChecked calls below do not fire
        // onCheckedChanged and send start, stop, pause or resume intents to the service.
        mRecordButton.setOnCheckedChangeListener(null);
        mPauseButton.setOnCheckedChangeListener(null);
        try {
            mRecordButton.setChecked(isRecording);
            // Pause is usable only while recording; a reply of (false, true) leaves pause checked
            // but disabled.
            mPauseButton.setEnabled(isRecording);
            mPauseButton.setChecked(isPausing);
        } finally {
            mRecordButton.setOnCheckedChangeListener(mCheckedListener);
            mPauseButton.setOnCheckedChangeListener(mCheckedListener);
        }
    }
}
