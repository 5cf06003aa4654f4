/*
 * Decodes the picture at the set path once, when show is called, and puts it in an ImageView as
 * the dialog's content. OK passes that same Bitmap to the listener, and Cancel only closes the
 * dialog. The setters must run before show, because show reads the fields at that moment.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.bgpicture;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a picked picture; OK hands its bitmap to the listener.
 */
public class BgPictureDialog {

    public interface OnBitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    private final Context context;
    private int titleRes;
    private String message;
    private String imagePath;
    private OnBitmapListener listener;

    public BgPictureDialog(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOnBitmapListener(OnBitmapListener listener) {
        this.listener = listener;
    }

    public void show() {
        // BitmapFactory.decodeFile returns null when the path is null or the file cannot be
        // decoded; the dialog then shows an empty image, and OK passes null to the listener.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message).setView(image)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onBitmap(bitmap);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }
}
