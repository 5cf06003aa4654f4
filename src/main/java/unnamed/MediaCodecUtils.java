/*
 * Lists the device's encoders for a MIME type and formats codec values as text. queryEncoders runs
 * findEncoders on a new thread, hands the result to the callback and then signals completion, both
 * on that worker thread. A callback that touches views must post to the main thread. findEncoders
 * scans the regular codec list.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the encoders for a MIME type (off the main thread) and describes their capabilities.
 */
public class MediaCodecUtils {
    public interface CodecCallback {
        void onCodecsLoaded(MediaCodecInfo[] codecs);

        void onCodecsFinished();
    }

    public static void queryEncoders(final String mimeType, final CodecCallback callback) {
        new Thread("codec-query") {
            @Override
            public void run() {
                callback.onCodecsLoaded(findEncoders(mimeType));
                callback.onCodecsFinished();
            }
        }.start();
    }

    /** The encoders that take the type, or null when there is none. */
    public static MediaCodecInfo[] findEncoders(String mimeType) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Types match case-insensitively; the break stops a codec that lists several
                // matching types from being added twice.
                if (type.equalsIgnoreCase(mimeType)) {
                    found.add(info);
                    break;
                }
            }
        }
        // An empty result becomes null, so callers must check for null rather than for a length of
        // 0.
        return found.isEmpty() ? null : found.toArray(new MediaCodecInfo[0]);
    }

    public static String describeProfileLevel(MediaCodecInfo.CodecProfileLevel level) {
        return "profile " + level.profile + ", level " + level.level;
    }

    public static String describeColorFormat(int format) {
        // COLOR_FormatSurface gets a name together with its number; any other format prints as hex
        // only.
        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
            return "Surface (" + format + ")";
        }
        return "0x" + Integer.toHexString(format);
    }
}
