package unnamed;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * Readies the state a new recording file starts from: no leftover watermark text and the
 * recording flag set.
 */
public class RecordPreparer {
    public static void prepare() {
        MyApplication.getInstance().setWatermarkText("");
        MyApplication.getInstance().setRunning(true);
    }
}
