/*
 * Records the screen as H.264 video. createCodec configures the encoder with a surface as its
 * input and points a virtual display of the projection at that surface, so frames reach the
 * encoder without feedInput. The fields must be set before register runs, because createCodec
 * reads them. A stop ends the stream through the surface, and release takes down the display
 * first, then the codec, then the surface.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.view.Surface;

import java.io.IOException;

/**
 * The screen's video encoder: a virtual display of the projection draws into the H.264
 * encoder's input surface. Size follows the screen, the frame rate and quality the settings.
 */
public class projectionRecorder extends callbackBase {
    private final MediaProjection projection;
    private final int width;
    private final int height;
    private final int dpi;
    private Surface surface;
    private VirtualDisplay display;

    public projectionRecorder(ScreenRecorder recorder, recordCallback callback, MediaProjection projection,
                              int width, int height, int dpi) throws IOException {
        super(recorder, callback);
        this.projection = projection;
        // The aligned width and height are stored, so the encoder and the virtual display get the
        // same size.
        this.width = RecordUtils.alignSize(width);
        this.height = RecordUtils.alignSize(height);
        this.dpi = dpi;
        // Runs last, because createCodec uses projection, width, height and dpi.
        register();
    }

    @Override
    protected MediaCodec createCodec() throws IOException {
        // 30 is used unless the stored "Fps" index is from 1 up to the last index of frameRates;
        // index 0 or an index out of range keeps 30.
        int fps = 30;
        int index = PreferenceUtils.getPreferences(com.dravelor.recorder.audio.videoeditor.application.MyApplication.getAppContext()).getInt("Fps", 0);
        if (index > 0 && index < com.dravelor.recorder.audio.videoeditor.widget.OptionPickerDialog.frameRates.length) {
            fps = com.dravelor.recorder.audio.videoeditor.widget.OptionPickerDialog.frameRates[index];
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate grows with frame rate and pixel count. For example, 30 fps at 1280x720
        // gives 30 * 0.25 * 921600 = 6912000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (fps * 0.25f * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // Requests a key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // Called after configure, as MediaCodec requires for an input surface; the encoder is
        // started later in startThread.
        surface = codec.createInputSurface();
        // The display draws the projected screen straight into the encoder's input surface.
        display = projection.createVirtualDisplay("ScreenRecorder-display", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
        return codec;
    }

    /** The display feeds the surface by itself; this only paces the loop. */
    @Override
    protected boolean feedInput() {
        return true;
    }

    @Override
    protected boolean endInput() {
        // An encoder with surface input ends its stream this way instead of through a queued
        // buffer, so there is never a reason to retry and this returns true.
        codec.signalEndOfInputStream();
        return true;
    }

    @Override
    protected void release() {
        // Releasing the display first stops drawing into the surface before the codec stops, and
        // the surface itself is released only after the codec.
        if (display != null) {
            display.release();
        }
        super.release();
        if (surface != null) {
            surface.release();
        }
    }
}
