/*
 * Renders a list of clips into one H.264 MP4 file. For each clip's slice of a shared time range,
 * an extractor feeds a decoder that draws onto the renderer's surface. The renderer draws each
 * kept frame into an EGL surface around the encoder's input, and drainEncoder moves the encoded
 * output into the Muxer. When audio is on, each clip's audio samples are copied after that clip's
 * video. The cancelled flag is shared with the caller and is polled in every loop, while the
 * listeners hear frame times and a progress percent.
 */
package unnamed;

import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.dravelor.videocore.bean.ClipItem;
import com.dravelor.videocore.bean.MultiVideoTrimInfo;
import com.dravelor.videocore.filter.VideoFilter;
import com.dravelor.videocore.save.ExportError;
import com.dravelor.videocore.save.FillMode;
import com.dravelor.videocore.save.FillModeCustomItem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The export engine: decodes the kept range of each clip, draws every frame through the GL
 * renderer (rotation, crop, fit, filter, overlay) into an H.264 encoder's input surface, copies the
 * audio samples of the range, and writes both to an MP4 file. Timestamps are divided by the speed.
 */
class MediaExporter {
    /**
     * Receives export progress as a percent; while frames are encoded the value is capped at 99.
     */
    interface ExportProgressListener {
        void onProgress(int progress);
    }

    /**
     * Wait per codec dequeue call, in microseconds (10 ms).
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Shared with the caller; once set, the clip, frame and audio loops stop, yet the encoder is
     * still flushed and the muxer released afterwards.
     */
    private final AtomicBoolean cancelled;
    private VideoExporter.TimeListener timeListener;
    private ExportProgressListener progressListener;
    /**
     * Read only when export gets a null clip list; each path then becomes a ClipItem built with
     * the path and 0.
     */
    private String[] inputPaths;
    /**
     * Set by export: true only when audio is enabled, not muted, and the first clip has an audio
     * track.
     */
    private boolean hasAudio;

    MediaExporter(AtomicBoolean cancelled) {
        this.cancelled = cancelled;
    }

    void setTimeListener(VideoExporter.TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    void setProgressListener(ExportProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    void setInputPaths(String[] inputPaths) {
        this.inputPaths = inputPaths;
    }

    boolean hasAudio() {
        return hasAudio;
    }

    /**
     * Runs the whole export on the calling thread and returns once the file is closed. It throws
     * when a clip has no video track or a codec call fails. The finally block releases the
     * renderer, EGL, encoder and muxer in every case.
     */
    void export(String outputPath, Dimensions outputSize, VideoFilter filter, List<ClipItem> clips, int bitrate,
                boolean fullPlayback, int rotation, FillMode fillMode, FillModeCustomItem customFillMode, float speed,
                boolean muted, boolean mirrored, boolean audioEnabled, VideoOverlay overlay, float translateX,
                float translateY, float scale, RectF cropRect, MultiVideoTrimInfo trimInfo, long trimStartUs) throws Exception {
        if (clips == null) {
            clips = new ArrayList<>();
            for (String path : inputPaths) {
                clips.add(new ClipItem(path, 0));
            }
        }
        // The kept range on the joined timeline of all clips, from trimInfo's milliseconds times
        // 1000; without trimInfo it starts at 0.
        long startUs = trimInfo != null ? trimInfo.startMs * 1000 : 0;
        // fullPlayback ignores the trim end, so the range runs to the end of the last clip.
        long endUs = trimInfo != null && !fullPlayback ? trimInfo.endMs * 1000 : Long.MAX_VALUE;
        // Only the first clip decides whether the output has audio and supplies the audio track
        // format.
        MediaExtractor firstClip = open(clips.get(0).path);
        int audioTrackOfFirst = findTrack(firstClip, "audio/");
        hasAudio = audioEnabled && !muted && audioTrackOfFirst >= 0;
        // The muxer waits for 2 tracks with audio, or 1 without, before it starts.
        Muxer muxer = new Muxer(outputPath, hasAudio ? 2 : 1);
        // The sound track goes in before the video is encoded, so the muxer starts with the first
        // encoded frame instead of keeping the frames until the sound is copied.
        if (hasAudio) {
            muxer.addTrack(Muxer.TrackType.AUDIO, firstClip.getTrackFormat(audioTrackOfFirst));
        }
        firstClip.release();

        // Surface-fed H.264 at the output size, 30 fps nominal, with a key frame every second.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputSize.getWidth(), outputSize.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface is created between configure and start, the order MediaCodec requires.
        Surface input = encoder.createInputSurface();
        encoder.start();
        // Makes an EGL context current on this thread with the encoder's input as its window
        // surface, so the GL drawing done here ends up in the encoder.
        EncoderSurface encoderSurface = new EncoderSurface(input);
        TextureRenderer renderer = new TextureRenderer(new RenderTarget(filter, overlay, outputSize.getWidth(), outputSize.getHeight()));
        renderer.setTargetSize(outputSize);
        renderer.setFillMode(fillMode);
        renderer.setCustomFillMode(customFillMode);
        renderer.setFlipHorizontal(mirrored);
        renderer.setTranslation(translateX, translateY);
        renderer.setScale(scale);
        renderer.setCropRect(cropRect);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long clipOffsetUs = 0;
        // Progress denominator. For clips of 4 s and 6 s and a range of 2–8 s, it is min(8e6,
        // 10e6) - 2e6 = 6e6 us; the floor of 1 avoids division by zero.
        long totalUs = Math.max(1, Math.min(endUs, totalUs(clips)) - startUs);
        try {
            // clipOffsetUs is where clip c begins on the joined timeline.
            for (int c = 0; c < clips.size() && !cancelled.get(); c++) {
                ClipItem clip = clips.get(c);
                long clipUs = clip.durationMs * 1000;
                // from and to are the kept range in the clip's own time. With clips of 4 s and 6 s
                // and a range of 2–8 s, clip 0 gets 2–4 s, and clip 1 (offset 4 s) gets max(0,
                // 2-4)=0 to min(6, 8-4)=4 s.
                long from = Math.max(0, startUs - clipOffsetUs);
                long to = Math.min(clipUs, endUs - clipOffsetUs);
                // Clips wholly outside the range are skipped, but they still advance the offset
                // below.
                if (to > from) {
                    // Where this clip's first kept frame falls in the output, before the speed
                    // division. In the example, clip 0 gets 0+2-2 = 0 s and clip 1 gets 4+0-2 = 2
                    // s.
                    long outBaseUs = clipOffsetUs + from - startUs;
                    MediaExtractor extractor = open(clip.path);
                    int track = findTrack(extractor, "video/");
                    if (track < 0) {
                        ExportError.set(ExportError.NO_VIDEO_TRACK);
                        throw new IllegalStateException("no video track in " + clip.path);
                    }
                    MediaFormat videoFormat = extractor.getTrackFormat(track);
                    int sourceRotation = videoFormat.containsKey(MediaFormat.KEY_ROTATION) ? videoFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    // Adds the requested turn to the rotation stored in the file, wrapping at 360:
                    // 90 plus 270 gives 0.
                    renderer.setRotation((rotation + sourceRotation) % 360);
                    renderer.setSourceSize(new Dimensions(videoFormat.getInteger(MediaFormat.KEY_WIDTH), videoFormat.getInteger(MediaFormat.KEY_HEIGHT)));
                    extractor.selectTrack(track);
                    // Decoding starts at a key frame at or before from; frames decoded before from
                    // are dropped by the keep test.
                    extractor.seekTo(from, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    MediaCodec decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
                    // The decoder renders frames straight to the renderer's surface instead of
                    // handing out bytes.
                    decoder.configure(videoFormat, renderer.getSurface(), null, 0);
                    decoder.start();
                    boolean inputDone = false;
                    boolean outputDone = false;
                    while (!outputDone && !cancelled.get()) {
                        if (!inputDone) {
                            int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                            if (index >= 0) {
                                int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                                // Ends input at the end of the file or at the first sample past
                                // to. The decoder then flushes and emits end of stream, which ends
                                // this loop.
                                if (size < 0 || extractor.getSampleTime() > to) {
                                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputDone = true;
                                } else {
                                    decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                                    extractor.advance();
                                }
                            }
                        }
                        int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                        if (out >= 0) {
                            outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            // Only frames with data inside from..to are kept. Releasing with true
                            // sends the frame to the renderer's surface; releasing with false
                            // drops it.
                            boolean keep = info.size > 0 && info.presentationTimeUs >= from && info.presentationTimeUs <= to;
                            decoder.releaseOutputBuffer(out, keep);
                            if (keep) {
                                // Output time scaled by speed: at speed 2, a frame 3 s into the
                                // output range is stamped 1.5 s.
                                long outUs = (long) ((outBaseUs + info.presentationTimeUs - from) / speed);
                                renderer.awaitFrame();
                                renderer.renderFrame((outBaseUs + info.presentationTimeUs - from) * 1000);
                                // Stamps the frame in nanoseconds and submits it. The non-blocking
                                // drain then moves any ready output to the muxer, so the encoder's
                                // buffers do not fill up.
                                encoderSurface.swap(outUs * 1000);
                                drainEncoder(encoder, muxer, false);
                                if (timeListener != null) {
                                    // Reports the clip index and the frame's time in the clip's
                                    // own milliseconds.
                                    timeListener.onTimeReached(c, info.presentationTimeUs / 1000);
                                }
                                if (progressListener != null) {
                                    // Percent of the kept range reached, measured before the speed
                                    // division; at most 99 here.
                                    progressListener.onProgress((int) Math.min(99, (outBaseUs + info.presentationTimeUs - from) * 100 / totalUs));
                                }
                            }
                        }
                    }
                    // Each clip gets its own extractor and decoder, and both are released before
                    // its audio is copied.
                    decoder.stop();
                    decoder.release();
                    extractor.release();
                    // Audio for the same from..to range is read through a fresh extractor and
                    // shifted by outBaseUs. A clip without an audio track adds nothing.
                    if (hasAudio) {
                        MediaExtractor audio = open(clip.path);
                        int audioTrack = findTrack(audio, "audio/");
                        if (audioTrack >= 0) {
                            audio.selectTrack(audioTrack);
                            audio.seekTo(from, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            AudioSampleFeeder feeder = new AudioSampleFeeder(audio, audioTrack, muxer, from, to, false);
                            feeder.setOffsetUs(outBaseUs);
                            while (!feeder.isFinished() && !cancelled.get()) {
                                feeder.readSample();
                            }
                        }
                        audio.release();
                    }
                }
                clipOffsetUs += clipUs;
            }
            // Tells the surface-fed encoder no more frames will come; the blocking drain then runs
            // until the end-of-stream buffer arrives.
            encoder.signalEndOfInputStream();
            drainEncoder(encoder, muxer, true);
            if (timeListener != null) {
                timeListener.onFinished();
            }
        } finally {
            // Runs on success, on cancel and on exceptions.
            renderer.release();
            encoderSurface.release();
            encoder.stop();
            encoder.release();
            muxer.release();
        }
    }

    /**
     * Sum of the clip durations in microseconds; 0 for an empty list.
     */
    private static long totalUs(List<ClipItem> clips) {
        long total = 0;
        for (ClipItem clip : clips) {
            total += clip.durationMs * 1000;
        }
        return total;
    }

    private static MediaExtractor open(String path) throws java.io.IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        return extractor;
    }

    /**
     * Index of the first track whose MIME type starts with the prefix, such as "video/" or
     * "audio/", or -1 when there is none.
     */
    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves every ready encoded buffer into the muxer. With endOfStream false, it polls without
     * waiting and returns once nothing is ready. With true, it waits TIMEOUT_US per try until the
     * end-of-stream buffer.
     */
    private static void drainEncoder(MediaCodec encoder, Muxer muxer, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            // Arrives before the first encoded frame. Adding the video track completes the muxer's
            // expected count, since any audio track was added earlier.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxer.addTrack(Muxer.TrackType.VIDEO, encoder.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config data already travels in the output format, so it is not written as
                // a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(Muxer.TrackType.VIDEO, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream) {
                return;
            }
        }
    }

    /** The encoder's input surface as the current EGL window surface. */
    private static class EncoderSurface {
        private final EGLDisplay display;
        private final EGLContext context;
        private final EGLSurface surface;
        private final Surface input;

        EncoderSurface(Surface input) {
            this.input = input;
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            // 8-bit RGB and OpenGL ES 2, plus EGL_RECORDABLE_ANDROID so the surface can feed a
            // video encoder.
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], input, new int[]{EGL14.EGL_NONE}, 0);
            // The context is current only on the calling thread, so the rendering and swaps must
            // run on the thread that built this object.
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        void swap(long presentationNs) {
            // Sets the frame's timestamp, in nanoseconds, that the encoder receives; the swap then
            // submits the frame.
            EGLExt.eglPresentationTimeANDROID(display, surface, presentationNs);
            EGL14.eglSwapBuffers(display, surface);
        }

        void release() {
            // Unbinds the surface and context before destroying them, then terminates the display
            // and releases the encoder's input surface.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
            input.release();
        }
    }
}
