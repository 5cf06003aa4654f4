package com.dravelor.recorder.screen.recorder.main.picture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer a crop view passes its touches to (its mosaic brush comes with the picture editor).
 */
public class MosaicView extends View {

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
