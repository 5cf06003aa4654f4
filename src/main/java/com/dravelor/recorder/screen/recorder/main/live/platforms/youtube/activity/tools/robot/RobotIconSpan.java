package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * The robot's icon in front of its chat messages.
 */
public class RobotIconSpan extends ImageSpan {
    public RobotIconSpan(Context context, int drawableRes, int verticalAlignment) {
        super(context, drawableRes, verticalAlignment);
    }
}
