/*
 * Keeps the gallery picture choice as its first child and one ImageView per template after it.
 * chosen records the single chosen child, which is marked with setSelected. User taps are reported
 * to the listener with fromUserAction true; selectTemplate and showImage only mark the choice, and
 * selectFirstPicture reports with false. The picker's result comes back through loadImage, which
 * scales the picture, marks it and reports it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro (mode 0) or outro (mode 1) choices: a picture from the gallery (picked with request
 * 1001 for the intro, 1002 for the outro, answered through loadImage) and the templates for the
 * video's orientation. A tap on the chosen one clears it.
 */
public class IntroOutroListView extends LinearLayout {

    public interface IntroOutroSelectListener {
        void onTemplateSelected(String templateId, boolean fromUserAction);

        void onImageSelected(String imagePath, Bitmap bitmap, boolean fromUserAction);

        void onSelectionCleared();
    }

    /**
     * Must be set before the picture choice is tapped, because the request code is chosen at click
     * time.
     */
    private int mode;
    /**
     * Read only while setTemplateInfoList builds the views, so it must be set before that call.
     */
    private boolean vertical = true;
    private IntroOutroSelectListener listener;
    private List<IntroOutroTemplate> templates = new ArrayList<>();
    private final ImageView pictureChoice;
    private String imagePath;
    private Bitmap imageBitmap;
    /**
     * The marked child, or null when nothing is chosen; choose unmarks the previous child, so at
     * most one child is selected at a time.
     */
    private View chosen;

    public IntroOutroListView(Context context) {
        super(context);
        pictureChoice = new ImageView(context);
        pictureChoice.setImageResource(android.R.drawable.ic_menu_gallery);
        pictureChoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: tapping the chosen picture clears it, a loaded picture is chosen
                // again without opening the picker, and with no picture the picker opens.
                if (chosen == pictureChoice) {
                    clearSelection(true);
                } else if (imageBitmap != null) {
                    choose(pictureChoice);
                    listener.onImageSelected(imagePath, imageBitmap, true);
                } else {
                    MediaPicker.getInstance().setShowVideo(false).setMaxCount(1)
                            .start((Activity) getContext(), mode == 0 ? 1001 : 1002);
                }
            }
        });
        addView(pictureChoice);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnSelectedListener(IntroOutroSelectListener listener) {
        this.listener = listener;
    }

    /** true: templates for a vertical video. */
    public void setOrientation(boolean vertical) {
        this.vertical = vertical;
    }

    public void setTemplateInfoList(List<IntroOutroTemplate> templates) {
        this.templates = templates;
        // Keeps child 0, the picture choice, and drops the old template views. With only the
        // picture choice present, the count is zero and nothing is removed.
        removeViews(1, getChildCount() - 1);
        for (final IntroOutroTemplate template : templates) {
            final ImageView view = new ImageView(getContext());
            String path = vertical ? template.verticalPath : template.horizontalPath;
            // A template with no path for the current orientation shows an empty image.
            view.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
            // The tag lets selectTemplate find this view by its template id.
            view.setTag(template.templateId);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chosen == view) {
                        clearSelection(true);
                    } else {
                        choose(view);
                        listener.onTemplateSelected(template.templateId, true);
                    }
                }
            });
            addView(view);
        }
    }

    private void choose(View view) {
        if (chosen != null) {
            chosen.setSelected(false);
        }
        chosen = view;
        view.setSelected(true);
    }

    public void selectTemplate(String templateId) {
        // findViewWithTag compares tags with equals; an unknown id leaves the current choice as it
        // was.
        View view = findViewWithTag(templateId);
        if (view != null) {
            choose(view);
        }
    }

    /**
     * Marks the picture as chosen without calling the listener.
     */
    public void showImage(String path, Bitmap bitmap) {
        imagePath = path;
        imageBitmap = bitmap;
        pictureChoice.setImageBitmap(bitmap);
        choose(pictureChoice);
    }

    /** Chooses the user's picture when there is one (as the user would). */
    public void selectFirstPicture() {
        if (imageBitmap != null && chosen != pictureChoice) {
            choose(pictureChoice);
            listener.onImageSelected(imagePath, imageBitmap, false);
        }
    }

    /** The picked picture, scaled to the frame, becomes the chosen clip. */
    public void loadImage(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An unreadable file changes nothing and reports nothing.
        if (bitmap == null) {
            return;
        }
        // Scales only when both sizes are positive; otherwise the picture keeps its decoded size.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        showImage(path, bitmap);
        listener.onImageSelected(path, bitmap, true);
    }

    /**
     * With notify false the selection clears silently; with notify true the listener is told even
     * when nothing was chosen.
     */
    public void clearSelection(boolean notify) {
        if (chosen != null) {
            chosen.setSelected(false);
            chosen = null;
        }
        if (notify && listener != null) {
            listener.onSelectionCleared();
        }
    }
}
