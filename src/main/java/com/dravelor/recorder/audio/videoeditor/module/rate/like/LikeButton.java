package com.dravelor.recorder.audio.videoeditor.module.rate.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A star of the rating dialog: grey until it is liked, then lit.
 */
public class LikeButton extends ImageView {
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        setBackgroundColor(liked ? 0xFFFFC107 : 0xFFBDBDBD);
    }
}
