package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;

import java.util.ArrayList;

/**
 * Opens images for viewing, starting at the current position. The app's own preview screen comes
 * with the picker, so the image is handed to the system's viewer.
 */
public class PickerLauncher {
    private ArrayList<String> imagePaths = new ArrayList<>();
    private int currentPosition;
    private String from;

    public static PickerLauncher create() {
        return new PickerLauncher();
    }

    public PickerLauncher setImagePaths(ArrayList<String> paths) {
        imagePaths = paths;
        return this;
    }

    public PickerLauncher setCurrentPosition(int position) {
        currentPosition = position;
        return this;
    }

    public PickerLauncher setFrom(String from) {
        this.from = from;
        return this;
    }

    public void start(Context context) {
        if (currentPosition < 0 || currentPosition >= imagePaths.size()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareUtils.uriOf(context, imagePaths.get(currentPosition)), "image/*");
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
