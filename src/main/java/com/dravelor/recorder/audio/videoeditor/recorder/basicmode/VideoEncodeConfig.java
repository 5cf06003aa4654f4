/*
 * Chooses the size, frame rate, bitrate and encoder name for screen video and turns them into a
 * MediaFormat. configure runs chooseResolution, computeBitrate and selectCodecs in that order,
 * each overwriting the shared width, height, frameRate, bitrate and codecName fields; selectCodecs
 * then tries device encoders, collecting up to two candidates, and pickBestCandidate keeps the
 * larger. Preferences supply the frame rate, resolution index and quality, and derived labels plus
 * the chosen RecorderConfig are handed to the application singleton.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Range;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.widget.OptionPickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.ActivityUtils;
import unnamed.PreferenceUtils;
import unnamed.RecordUtils;
import unnamed.RecorderConfig;

public class VideoEncodeConfig {
    /**
     * Encode size: set by chooseResolution, recomputed per codec in selectCodecs, and finally
     * taken from the chosen candidate.
     */
    int width;
    int height;
    /**
     * Frames per second; selectCodecs may pull it into a codec's supported range.
     */
    int frameRate;
    /**
     * Bits per second from computeBitrate, clamped to each codec's bitrate range in selectCodecs.
     */
    int bitrate;
    final int iFrameInterval;

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    final String mimeType;

    /**
     * Begins as the constructor argument, is overwritten with each examined encoder's name, and
     * ends as the chosen candidate's name when there is one.
     */
    String codecName;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    private List<RecorderConfig> configList = new ArrayList<>();
    /**
     * Last entry read from resolutions in selectCodecs; only reported in the summary string.
     */
    private int fixedResolution = 720;

    /**
     * Retry count, added to the stored resolution index so each retry moves one entry further
     * through resolutions.
     */
    int attempt;
    /**
     * Constructor size, used only for the D part of the summary built in pickBestCandidate.
     */
    private int requestedWidth;
    private int requestedHeight;

    public VideoEncodeConfig(int width, int height, String codecName, String mime,
                      MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.mimeType = Objects.requireNonNull(mime);
        this.codecProfileLevel = codecProfileLevel;
        this.iFrameInterval = 1;
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.codecName = codecName;
        // loadFrameRate runs first because its value is the fps argument; attempt 0 uses the
        // stored resolution index unchanged.
        configure(0, loadFrameRate(), width, height);
    }

    public void configure(int attempts, int fps, int width, int height) {
        this.attempt = attempts;
        // With debug mode on and a valid stored RecorderConfig, the fps, width and height
        // arguments are ignored and the stored values are copied instead; only attempts is kept.
        if (MyApplication.getInstance().isDebugMode() && MyApplication.getInstance().getRecorderConfig() != null && MyApplication.getInstance().getRecorderConfig().isValid()) {
            restoreFromCache();
        } else {
            this.width = width;
            this.height = height;
            this.frameRate = fps;
            // Order matters: computeBitrate reads the width and height chooseResolution just set,
            // and selectCodecs compares its own sizes against them to decide whether to redo the
            // bitrate.
            chooseResolution(width, height, attempts);
            this.bitrate = computeBitrate(frameRate);
            selectCodecs(frameRate, bitrate);
        }
    }

    public int getAttempt() {
        return this.attempt;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    private void restoreFromCache() {
        // pickBestCandidate stores this config, so in debug mode a later configure reuses the
        // earlier choice.
        RecorderConfig recorderConfig = MyApplication.getInstance().getRecorderConfig();
        this.width = recorderConfig.getWidth();
        this.height = recorderConfig.getHeight();
        this.frameRate = recorderConfig.getFrameRate();
        this.bitrate = recorderConfig.getBitrate();
        this.codecName = recorderConfig.getCodecName();
    }

    private int loadFrameRate() {
        int length = OptionPickerDialog.frameRates.length;
        // Index 0, also the default, means 30 fps. Other indices read the label, so a label such
        // as 24FPS becomes 24; an index past the labels or an unparsable label falls back to 30.
        // The field is set directly as well as returned.
        int filePosition = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Fps", 0);
        if (filePosition == 0) {
            frameRate = 30;
        } else {
            try {
                String fps = OptionPickerDialog.getFrameRateLabels()[filePosition];
                // Labels end in "FPS"; strip the suffix to get the number.
                frameRate = Integer.parseInt(fps.substring(0, fps.length() - 3));
            } catch (Exception e) {
                frameRate = 30;
                e.printStackTrace();
            }
        }
        MyApplication.getInstance().setFilePath(frameRate + "FPS");
        return frameRate;
    }

    private void chooseResolution(int newWidth, int newHeight, int attempts) {
        int length = OptionPickerDialog.resolutions.length;
        // Default index is 1; adding attempts can run past the end, so it is clamped to the last
        // entry.
        int resolution = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Resolution", 1) + attempts;
        if (resolution >= length) {
            resolution = length - 1;
        }
        int selectedResolution = OptionPickerDialog.resolutions[resolution];
        final int orientation = RecordUtils.getOrientation();
        boolean isLandscape;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isLandscape = false;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isLandscape = true;
                break;
            default:
                // Unknown orientation falls back to comparing the given width and height.
                isLandscape = newWidth > newHeight;
                break;
        }
        int min = Math.min(newWidth, newHeight);
        int max = Math.max(newWidth, newHeight);
        MyApplication.getInstance().setTempPath(selectedResolution + "P");
        int another;
        // The long side scales the chosen short side by the aspect ratio. Example: 1080x2340 with
        // entry 720 gives 2340/1080*720 = 1560, which is even, so portrait yields width 720 and
        // height 1560 before alignSize.
        another = (int) (max * 1.0f / min * selectedResolution);
        // An odd result drops by one so the long side stays even.
        if ((another & 0x01) == 1) {
            another--;
        }
        this.width = RecordUtils.alignSize(isLandscape ? another : selectedResolution);
        this.height = RecordUtils.alignSize(isLandscape ? selectedResolution : another);
        MyApplication.getInstance().setFolderPath(RecordUtils.getOrientationLabel(orientation));
    }

    /**
     * Uses 0.25 bits per pixel per frame from the width and height fields, so it must run after
     * they are set. Example: 30 fps at 720x1560 gives 8,424,000; Quality 1 raises it to
     * 12,636,000, Quality 3 lowers it to 5,616,000, and any other value keeps it. The label,
     * 8.03[Mbps] here after a leading pad space, goes to setFileName.
     */
    private int computeBitrate(int frameRate) {
        int bitRate = (int) (frameRate * 0.25f * width * height);

        int quality = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Quality", 0);
        if (quality == 1) {
            bitRate *= 1.5f;
        } else if (quality == 3) {
            bitRate /= 1.5f;
        }
        MyApplication.getInstance().setFileName(String.format(Locale.ENGLISH, "%5.2f[Mbps]", bitRate / 1024f / 1024f));
        return bitRate;
    }

    /**
     * Builds at most two candidates from the encoder list, then keeps the largest. A codec that
     * reports no usable frame-rate range is skipped.
     */
    private void selectCodecs(int fps, int fixedBitRate) {
        // Cleared first so candidates from an earlier configure never compete.
        this.configList.clear();
        MediaCodecInfo[] encoders = MyApplication.getInstance().getEncoders();
        // With no encoder list nothing is chosen: the recorder config is not updated and the
        // fields keep chooseResolution's values.
        if (encoders == null)
            return;
        for (MediaCodecInfo codecInfo : encoders) {
            if (codecInfo == null)
                continue;
            this.codecName = codecInfo.getName();
            // Snapshot of the current fields; frame rate, size and bitrate are patched on it below
            // before it is added.
            RecorderConfig config = new RecorderConfig(codecName, this.frameRate, this.width, this.height, this.bitrate);

            boolean hasVideo = true;
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecInfo.getCapabilitiesForType(MIME_TYPE).getVideoCapabilities();
            final Range<Integer> frameRateRange = videoCapabilities.getSupportedFrameRates();
            // Outside the range, an fps below it takes the lower bound and one above takes the
            // upper; e.g. a range of 1 to 24 with 30 fps gives 24. The new value also replaces fps
            // for every later codec.
            if (!frameRateRange.contains(fps)) {
                final Integer lower = frameRateRange.getLower();
                final Integer upper = frameRateRange.getUpper();
                final int l = upper - lower;
                if ((upper > 0) && (l >= 0)) {
                    this.frameRate = fps <= upper ? lower : upper;
                    fps = this.frameRate;
                    config.setFrameRate(fps);
                } else {
                    // A non-positive upper bound or an inverted range drops this codec.
                    hasVideo = false;
                }
            }
            if (!hasVideo) {
                continue;
            }
            // The size is recomputed here from the real screen size, and the preference index
            // includes the attempts offset.
            final Point realMetrics = ActivityUtils.getScreenSize(MyApplication.getInstance());
            int neww = realMetrics.x;
            int newh = realMetrics.y;
            final int orientation = RecordUtils.getOrientation();
            boolean isLandscape;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    isLandscape = false;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    isLandscape = true;
                    break;
                default:
                    isLandscape = neww > newh;
                    break;
            }

            int min = Math.min(neww, newh);
            int max = Math.max(neww, newh);

            int length = OptionPickerDialog.resolutions.length;
            int resolution = PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt("Resolution", 1) + this.attempt;
            if (resolution >= length) {
                resolution = length - 1;
            }
            int twoValue = OptionPickerDialog.resolutions[resolution];
            this.fixedResolution = twoValue;
            // Only index 0 on a screen whose short side is below resolutions[1] counts as not
            // fixed; adjustToCapabilities acts only for index 0 with this flag set.
            boolean isFixedResolution = resolution != 0 || min >= OptionPickerDialog.resolutions[1];

            // Never exceeds the screen: a short side of 720 with an entry of 1080 uses 720.
            if (min < twoValue) {
                twoValue = min;
            }
            int another;
            another = (int) (max * 1.0f / min * twoValue);
            if ((another & 0x01) == 1) {
                another--;
            }
            int bitrateWidth = this.width;
            int bitrateHeight = this.height;
            this.width = RecordUtils.alignSize(isLandscape ? another : twoValue);
            this.height = RecordUtils.alignSize(isLandscape ? twoValue : another);
            int oldw = this.width;
            int oldh = this.height;
            // Runs only when the codec rejects this size at this rate, and may still leave it
            // unchanged.
            if (!videoCapabilities.areSizeAndRateSupported(this.width, this.height, fps)) {
                adjustToCapabilities(videoCapabilities, oldw, oldh, codecName, fps, resolution, isFixedResolution, min, max, isLandscape);
            }
            config.setWidth(this.width);
            config.setHeight(this.height);
            // Bitrate is recomputed only when the size differs from the one it was computed for.
            // Otherwise the incoming value, possibly from an earlier codec, is kept.
            if ((bitrateWidth != this.width) || (bitrateHeight != this.height)) {
                fixedBitRate = computeBitrate(this.frameRate);
            }

            // Clamp the bitrate into the range the encoder supports.
            final Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
            final Integer lower = bitrateRange.getLower();
            final Integer upper = bitrateRange.getUpper();
            // Example: a range of 64,000 to 10,000,000 with 12,636,000 gives 10,000,000.
            if (!bitrateRange.contains(fixedBitRate)) {
                fixedBitRate = Math.min(Math.max(fixedBitRate, lower), upper);
            }
            this.bitrate = fixedBitRate;

            config.setBitrate(this.bitrate);
            this.configList.add(config);
            // Later encoders in the list are never examined once two candidates exist.
            if (this.configList.size() >= 2)
                break;
        }
        // With no candidates the fields keep what the loop left, including the last examined
        // codec's name.
        pickBestCandidate();
    }

    /**
     * Acts only for resolution index 0 with isFixedResolution, and leaves screens of at least 1440
     * by 2560 as they are. It searches smaller widths that keep the current aspect ratio and fit
     * the codec, restores the rejected size when none does, and finally enlarges any result
     * smaller than the fallback size.
     */
    private void adjustToCapabilities(final MediaCodecInfo.VideoCapabilities videoCapabilities, final int oldw, final int oldh, final String name, int fps, int resolution, boolean isFixedResolution, final int min, final int max, final boolean isLandscape) {
        if ((resolution == 0) && isFixedResolution) {
            if (min >= 1440 && max >= 2560)
                return;
            // Fallback size built as in chooseResolution but from resolutions[1], capped by the
            // screen's short side.
            int fallbackResolution = OptionPickerDialog.resolutions[1];
            if (min < fallbackResolution) {
                fallbackResolution = min;
            }
            int fallbackOther = (int) (max * 1.0f / min * fallbackResolution);
            if ((fallbackOther & 0x01) == 1) {
                fallbackOther--;
            }
            final int helperWidth = RecordUtils.alignSize(isLandscape ? fallbackOther : fallbackResolution);
            final int helperHeight = RecordUtils.alignSize(!isLandscape ? fallbackOther : fallbackResolution);

            final float aspect = this.width * 1.0f / this.height;
            final int aspect2 = (int) (this.width * 1.0f / this.height * 100.0f) % 10;
            final Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();

            final Integer widthLower = supportedWidths.getLower();
            final Integer widthUpper = supportedWidths.getUpper();
            final Integer integer = RecordUtils.alignSize(widthLower);
            final Integer integer2 = RecordUtils.alignSize(widthUpper);
            final Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
            final Integer heightLower = supportedHeights.getLower();
            final Integer heightUpper = supportedHeights.getUpper();
            final Integer integer3 = RecordUtils.alignSize(heightLower);
            final Integer integer4 = RecordUtils.alignSize(heightUpper);

            // A width above the codec's aligned maximum is clamped to it when the range is
            // positive and not inverted.
            if (this.width > integer2 && integer2 > 0 && integer2 - integer >= 0) {
                this.width = integer2;
            }
            // Step the width down by 16 until the codec supports a height with the same aspect ratio.
            boolean found = false;
            int j = 1;
            while (!found) {
                int k = this.width - j * 16;
                // Past the aligned minimum width: restore the rejected size and stop.
                if (k < integer) {
                    this.width = oldw;
                    this.height = oldh;
                    break;
                }
                ++j;
                // Runs exactly once, with i = 0, so the aspect offset is always zero.
                for (int i = 0; i >= 0; --i) {
                    // Height at the original aspect ratio; e.g. 1440x3120 tried at width 1424
                    // gives about 3085 before alignSize.
                    int j2 = RecordUtils.alignSize((int) (k / (aspect - i * 1.0f / 1000f)));
                    final Range<Integer> supportedHeightsFor = videoCapabilities.getSupportedHeightsFor(k);
                    final Integer heightLower2 = supportedHeightsFor.getLower();
                    final Integer heightUpper2 = supportedHeightsFor.getUpper();
                    final Integer integer5 = RecordUtils.alignSize(heightLower2);
                    final Integer integer6 = RecordUtils.alignSize(heightUpper2);
                    if (integer5 <= j2 && integer6 >= j2) {
                        this.width = k;
                        this.height = j2;
                        found = true;
                        break;
                    }
                }
            }
            // Also runs after a restore, so any size with a smaller area than the fallback is
            // replaced by it.
            if (this.width * this.height < helperWidth * helperHeight) {
                this.width = helperWidth;
                this.height = helperHeight;
            }
        }
    }

    private void pickBestCandidate() {
        int i;
        final int n = i = this.configList.size();
        if (i < 1)
            return;
        RecorderConfig result = this.configList.get(0);
        // Largest pixel area wins; on a tie the earlier candidate stays, since only a strictly
        // larger area replaces it.
        for (i = 1; i < n; ++i) {
            final RecorderConfig config = this.configList.get(i);
            if (config.getWidth() * config.getHeight() > result.getWidth() * result.getHeight()) {
                result = config;
            }
        }
        this.width = result.getWidth();
        this.height = result.getHeight();
        this.frameRate = result.getFrameRate();
        this.bitrate = result.getBitrate();
        this.codecName = result.getCodecName();
        int displayWidth = this.requestedWidth;
        int displayHeight = this.requestedHeight;
        int resultWidth = this.width;
        int resultHeight = this.height;
        // Summary such as D1080*2340;R720*1560;S720: requested size, chosen size and last
        // resolution entry, passed to setAudioSource.
        final StringBuilder buf = new StringBuilder();
        buf.append("D");
        buf.append(displayWidth);
        buf.append("*");
        buf.append(displayHeight);
        buf.append(";");
        buf.append("R");
        buf.append(resultWidth);
        buf.append("*");
        buf.append(resultHeight);
        buf.append(";");
        buf.append("S");
        buf.append(this.fixedResolution);
        MyApplication.getInstance().setAudioSource(buf.toString());
        MyApplication.getInstance().setRecorderConfig(result);
    }

    MediaFormat createMediaFormat() {
        final MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);

        // Surface color format matches frames fed through the input surface InputSurfaceEncoder
        // creates rather than through buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        if (codecProfileLevel != null) {
            // Profile and level are set only when both are non-zero; otherwise neither key is set.
            if ((codecProfileLevel.profile != 0) && (codecProfileLevel.level != 0)) {
                format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
                format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
            }
        }
        return format;
    }


    @Override
    public String toString() {
        return "VideoEncodeConfig{"
                + "width=" + width
                + ", height=" + height
                + ", bitrate=" + bitrate
                + ", framerate=" + frameRate
                + ", iframeInterval=" + iFrameInterval
                + ", codecName='" + codecName + '\''
                + ", mimeType='" + mimeType + '\''
                + ", codecProfileLevel=" + (codecProfileLevel == null ? "" :
                CodecUtils.profileLevelToString(codecProfileLevel))
                + '}';
    }
}
