/*
 * start puts the action type into the intent, and onCreate asks the system for that type's
 * permissions, using the type as the request code. The result callback acts once and closes the
 * screen: type 3 stores "OpenCamera" and starts the face-camera service, and any other type goes
 * to StartRecordActivity with the same type.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingFaceCamService;

import unnamed.PreferenceUtils;

/**
 * Asks for the permissions an action needs, then carries the action out: 1 = screen record
 * (storage and microphone), 2 = screenshot (storage), 3 = face camera (camera). A denial ends
 * here.
 */
public class RequestPermissionActivity extends Activity {
    static final String EXTRA_TYPE = "RequestPermissionType";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RequestPermissionActivity.class).putExtra(EXTRA_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, int type) {
        start(context, type);
    }

    /**
     * Any type other than 1 or 3, including 2, asks for storage only.
     */
    public static String[] permissionsFor(int type) {
        switch (type) {
            case 1:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            case 3:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        requestPermissions(permissionsFor(type), type);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Because the check starts from a non-empty result, an empty result, as when the request
        // is interrupted, counts as a denial; one denied permission is enough to deny the whole
        // set.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (type == 3) {
                PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putBoolean("OpenCamera", true).apply();
                FloatingFaceCamService.startWithAction(this, "");
            } else {
                StartRecordActivity.launch(this, type);
            }
        }
        // The screen sets no layout and ends after every result, granted or not.
        finish();
    }
}
