/*
 * setup rebuilds the row for the current mode: one square per colour in recommended mode, or an
 * add button plus the current local picture in local mode. Every choice is an ImageView made by
 * addChoice, whose click handler keeps at most one view marked selected in chosen and reports
 * selections and clears to the listener. In local mode the add button starts the media picker, and
 * the hosting activity passes the picked path back through setLocalPath.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.bgpicture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;

/**
 * The backgrounds one can put behind the video. Recommended: plain colours (type 1, a bitmap of
 * the player's width). Local: a picture from the gallery (type 3, a file), picked with the media
 * picker (request 1000, answered through setLocalPath). A tap on the chosen one clears it.
 */
public class BackgroundPickerView extends LinearLayout {
    /**
     * Opaque ARGB colours; each becomes one recommended choice.
     */
    static final int[] COLORS = {0xFF000000, 0xFFFFFFFF, 0xFFF27128, 0xFF1BDD88, 0xFF1E88E5};

    public enum PickerMode { RECOMMENDED, LOCAL }

    public static class BackgroundSelection {
        public int type;
        public int resId;
        public String path;
        public Bitmap bitmap;
    }

    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(BackgroundPickerView picker, BackgroundSelection selection);

        void onSelectionCleared(BackgroundPickerView picker);
    }

    private PickerMode mode = PickerMode.RECOMMENDED;
    private OnBackgroundSelectedListener listener;
    /**
     * The one view shown as selected, or null; setCleared and the click handler keep it in step
     * with the views' selected state.
     */
    private View chosen;
    private int itemSize;

    public BackgroundPickerView(Context context) {
        super(context);
    }

    public void setMode(PickerMode mode) {
        this.mode = mode;
    }

    public void setOnSelectedListener(OnBackgroundSelectedListener listener) {
        this.listener = listener;
    }

    /** Fills the choices once the player's width is known. */
    public void setup(int playerWidth, long duration, BackgroundSelection current) {
        removeAllViews();
        // Each square is a sixth of the player width, at least 1 pixel; a width of 720 gives 120.
        itemSize = Math.max(1, playerWidth / 6);
        if (mode == PickerMode.RECOMMENDED) {
            for (int color : COLORS) {
                BackgroundSelection selection = new BackgroundSelection();
                selection.type = 1;
                // A portrait 9:16 bitmap of the player width, 720 x 1280 for a width of 720; both
                // sides are at least 1 because createBitmap throws on a zero size.
                selection.bitmap = Bitmap.createBitmap(Math.max(1, playerWidth), Math.max(1, playerWidth * 16 / 9),
                        Bitmap.Config.RGB_565);
                selection.bitmap.eraseColor(color);
                // The current background counts as this colour when its top-left pixel equals that
                // of the new RGB_565 bitmap.
                addChoice(selection, current != null && current.type == 1 && current.bitmap != null
                        && current.bitmap.getPixel(0, 0) == selection.bitmap.getPixel(0, 0));
            }
        } else {
            ImageView add = new ImageView(getContext());
            add.setImageResource(android.R.drawable.ic_input_add);
            add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity for this cast; the picked result arrives in
                    // that activity with request code 1000, not in this view.
                    MediaPicker.getInstance().setShowVideo(false).setMaxCount(1).start((Activity) getContext(), 1000);
                }
            });
            addView(add, new LayoutParams(itemSize, itemSize));
            if (current != null && current.type == 3) {
                addChoice(current, true);
            }
        }
    }

    /** The picture picked from the gallery becomes the chosen background. */
    public void setLocalPath(String path) {
        BackgroundSelection selection = new BackgroundSelection();
        selection.type = 3;
        selection.path = path;
        selection.bitmap = ImageUtils.decodeFile(path);
        // performClick runs the same path as a tap, so the old choice is unselected and the
        // listener gets the new selection.
        View view = addChoice(selection, false);
        view.performClick();
    }

    private View addChoice(final BackgroundSelection selection, boolean selected) {
        final ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(selection.bitmap);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the chosen view clears it and reports onSelectionCleared instead
                // of selecting it again.
                if (chosen == view) {
                    setCleared(true);
                    if (listener != null) {
                        listener.onSelectionCleared(BackgroundPickerView.this);
                    }
                    return;
                }
                setCleared(true);
                chosen = view;
                view.setSelected(true);
                if (listener != null) {
                    listener.onBackgroundSelected(BackgroundPickerView.this, selection);
                }
            }
        });
        addView(view, new LayoutParams(itemSize, itemSize));
        if (selected) {
            chosen = view;
            view.setSelected(true);
        }
        return view;
    }

    /** With true, nothing here shows as chosen. */
    public void setCleared(boolean cleared) {
        // false has no effect; only true with something chosen unselects it.
        if (cleared && chosen != null) {
            chosen.setSelected(false);
            chosen = null;
        }
    }
}
