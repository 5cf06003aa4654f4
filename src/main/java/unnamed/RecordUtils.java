package unnamed;

import android.content.res.Configuration;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * The recording orientation setting and the size alignment encoders need.
 */
public class RecordUtils {
    /** ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE as set, ORIENTATION_UNDEFINED for auto. */
    public static int getOrientation() {
        int index = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Orientation", 0);
        if (index == 1) {
            return Configuration.ORIENTATION_PORTRAIT;
        } else if (index == 2) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    public static String getOrientationLabel(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "Portrait";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "Landscape";
        }
        return "Auto";
    }

    /** Rounds down to a multiple of 16, the macroblock size video encoders work in. */
    public static int alignSize(int size) {
        return size / 16 * 16;
    }
}
