package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextOverlay;

import java.util.List;

/**
 * What is drawn over each exported frame: the text overlays shown at that time, placed as on the
 * edit screen, and the watermark (the app name, bottom right) unless it was removed.
 */
public class VideoOverlay {
    private final List texts;
    private final boolean watermark;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoOverlay(List texts, boolean watermark) {
        this.texts = texts;
        this.watermark = watermark;
    }

    /** True when nothing would be drawn at any time. */
    public boolean isEmpty() {
        return !watermark && (texts == null || texts.isEmpty());
    }

    /** Draws the overlay for the frame at timeMs (of the kept range) on a canvas of the output's size. */
    public void draw(Canvas canvas, long timeMs) {
        if (texts != null) {
            for (Object o : texts) {
                TextOverlay item = (TextOverlay) o;
                if (item.isVisibleAt(timeMs) && item.width > 0 && item.height > 0) {
                    canvas.save();
                    canvas.scale((float) canvas.getWidth() / item.width, (float) canvas.getHeight() / item.height);
                    item.draw(canvas);
                    canvas.restore();
                }
            }
        }
        if (watermark) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(canvas.getHeight() / 20f);
            paint.setTextAlign(Paint.Align.RIGHT);
            float margin = canvas.getHeight() / 40f;
            canvas.drawText(MyApplication.getAppContext().getString(R.string.app_name),
                    canvas.getWidth() - margin, canvas.getHeight() - margin, paint);
        }
    }
}
