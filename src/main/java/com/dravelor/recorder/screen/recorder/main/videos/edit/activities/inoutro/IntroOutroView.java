/*
 * Stacks three layers: a centre-cropped picture, a centred column of text views, and a delete
 * button at the top end. setIntroOutroInfo fills the layers from a clip and tells the listener the
 * clip's index in the template list. A tap on the view reports that same index, and the delete
 * button passes the view itself. renderToBitmap draws the layers, without the delete button, into
 * a bitmap of the given size.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTemplate;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTrack;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.ArrayList;
import java.util.List;

/**
 * An intro or outro over the video: the template's picture (or the user's picture) with the
 * template's texts. Editable, it has a delete button; a tap on it counts as a template click.
 */
public class IntroOutroView extends FrameLayout {

    public interface TemplateViewListener {
        void onDeleteRequested(IntroOutroView view);

        void onTemplateShown(int id);

        void onTemplateClicked(int id);
    }

    private final ImageView picture;
    private final LinearLayout texts;
    private final ImageView deleteButton;
    /**
     * Never null, because setTemplateInfoList replaces null with an empty list, so templateIndex
     * can always loop over it.
     */
    private List<IntroOutroTemplate> templates = new ArrayList<>();
    private TemplateViewListener listener;
    private EditData.EditOverlayConfig clip;
    /**
     * Remembered so that setPlayState can bring the button back when playback stops.
     */
    private boolean editable = true;

    public IntroOutroView(Context context) {
        super(context);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture);
        texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        addView(texts);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteRequested(IntroOutroView.this);
                }
            }
        });
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no clip is set, for example after clear.
                if (listener != null && clip != null) {
                    listener.onTemplateClicked(templateIndex());
                }
            }
        });
    }

    public void setDisplayMode(IntroOutroTemplateContainer.DisplayMode mode) {
        editable = mode == IntroOutroTemplateContainer.DisplayMode.EDITABLE;
        deleteButton.setVisibility(editable ? VISIBLE : GONE);
    }

    public void setTemplateInfoList(List<IntroOutroTemplate> templates) {
        this.templates = templates == null ? new ArrayList<IntroOutroTemplate>() : templates;
    }

    public void setOnTemplateViewListener(TemplateViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the position of the template whose templateId equals the clip's, or -1 when none
     * matches or no clip is set. Each template's templateId is dereferenced, so none may be null.
     */
    private int templateIndex() {
        for (int i = 0; i < templates.size(); i++) {
            if (clip != null && templates.get(i).templateId.equals(clip.templateId)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the clip: a template's picture for the video's orientation and texts, or a picture. */
    public void setIntroOutroInfo(EditData.EditOverlayConfig clip) {
        // clip must not be null, because its fields are read directly below.
        this.clip = clip;
        texts.removeAllViews();
        // A picture the user picked takes precedence over the template's files.
        if (clip.imageBitmap != null) {
            picture.setImageBitmap(clip.imageBitmap);
        } else {
            // landscape selects the horizontal file, otherwise the vertical one. A missing path or
            // an unreadable file leaves the picture empty.
            String path = clip.landscape ? clip.horizontalPath : clip.verticalPath;
            picture.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
        }
        // The texts of overlayA come first in the column, then those of overlayB; a null list adds
        // nothing.
        addTexts(clip.overlayA);
        addTexts(clip.overlayB);
        if (listener != null) {
            listener.onTemplateShown(templateIndex());
        }
    }

    private void addTexts(List<IntroOutroTrack> tracks) {
        if (tracks == null) {
            return;
        }
        for (IntroOutroTrack track : tracks) {
            TextView text = new TextView(getContext());
            text.setText(track.text);
            text.setTextColor(0xFFFFFFFF);
            texts.addView(text);
        }
    }

    public void clear() {
        clip = null;
        picture.setImageBitmap(null);
        texts.removeAllViews();
        // Hides the whole view after dropping the clip, so taps are ignored until a new clip is
        // set.
        setVisibility(GONE);
    }

    /** While its section plays, the delete button hides. */
    public void setPlayState(boolean playing) {
        if (playing) {
            deleteButton.setVisibility(GONE);
        } else {
            // When not playing, the button comes back only in editable mode.
            deleteButton.setVisibility(editable ? VISIBLE : GONE);
        }
    }

    /** The clip drawn at the given size, for the renderer. */
    public Bitmap renderToBitmap(int width, int height) {
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero size; measure still
        // uses the sizes as given.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        int deleteVisibility = deleteButton.getVisibility();
        // The button is hidden only for this drawing and its earlier visibility is restored
        // afterwards, so the rendered clip has no button.
        deleteButton.setVisibility(GONE);
        // Measuring and laying out at exactly the requested size makes the layers fill the bitmap,
        // whatever size the view has on screen.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        layout(0, 0, width, height);
        draw(new Canvas(bitmap));
        deleteButton.setVisibility(deleteVisibility);
        return bitmap;
    }
}
