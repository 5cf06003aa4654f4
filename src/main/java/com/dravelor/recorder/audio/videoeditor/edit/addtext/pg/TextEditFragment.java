/*
 * Builds, in code, a row of colour swatches; a tap on one recolours the text the manager calls
 * current and redraws the overlay, with the manager found through a hosting CutActivity.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext.pg;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravelor.videoglitch.CutActivity;

/**
 * The style panel of the text being added: a row of colours for its letters.
 */
public class TextEditFragment extends Fragment {
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        // 40 dp in pixels, e.g. 80 at density 2; with weight 1 each swatch also gets an equal
        // share of any spare width.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(inflater.getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                // Looked up on every click, so nothing stale is held; when the fragment is not in
                // a CutActivity the tap does nothing.
                TextOverlay item = manager() == null ? null : manager().getCurrentItem();
                if (item != null) {
                    item.setColor(color);
                    manager().getOverlayView().invalidate();
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size, 1));
        }
        return row;
    }

    private TextEditManager manager() {
        return getActivity() instanceof CutActivity ? ((CutActivity) getActivity()).getTextEditor() : null;
    }

    /** Shows the panel again for the current text. */
    public void refresh() {
        // Before the view exists, or after it is gone, this does nothing.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
