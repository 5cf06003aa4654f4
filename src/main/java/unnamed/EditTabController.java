package unnamed;

import android.graphics.RectF;

/**
 * What the ratio and crop tools change on the player's picture.
 */
public interface EditTabController {
    /** Frames the picture in width / height; 0 returns to the source's ratio. */
    void setRatio(float ratio);

    void setRatio(CropRatio ratio);

    /** Shows only this part of the frame (fractions 0..1), or all of it for null. */
    void setCropRect(RectF rect);

    void apply();

    void refresh();
}
