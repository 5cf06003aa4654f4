/*
 * Process-wide Application that works as a singleton holding recording settings and runtime flags
 * for the rest of the app, most of them plain fields behind getters and setters. Android calls
 * attachBaseContext first, which resolves the stored language into locale and pushes it into the
 * resources, then onCreate, which initializes libraries, creates the main-thread Handler,
 * publishes the instance, registers ActivityTracker, starts the AVC encoder query and initializes
 * ads. getResources reapplies the locale on every call, so the configuration stays on the chosen
 * language. The class also schedules work on the main thread and turns accelerometer shake
 * detection on or off.
 */
package com.dravelor.recorder.audio.videoeditor.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.dravelor.recorder.audio.videoeditor.widget.ActivityTracker;
import com.dravelor.recorder.audio.videoeditor.widget.BrushFloatWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import galmenix.android.GalmenixApp;
import galmenix.android.center.TaskCenter;

import unnamed.Analytics;
import unnamed.LocaleUtils;
import unnamed.MediaCodecUtils;
import unnamed.PreferenceUtils;
import unnamed.RecorderConfig;
import unnamed.RecordingState;
import unnamed.ShakeDetector;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null and getAppContext throws NullPointerException
     * until then.
     */
    private static MyApplication instance;

    /**
     * Starts as a fresh RecordingState(false, false), so getSettings is non-null unless
     * setSettings is passed null.
     */
    private RecordingState settings = new RecordingState(false, false);
    private boolean running;
    private boolean launchedInApp;
    private int resultCode;

    private Intent resultData;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    
    private boolean audioEnabled;
    private boolean cameraEnabled;

    private String filePath = "";
    private String fileName = "";
    private String folderPath = "";

    private String tempPath = "";

    private boolean showFloating;
    private boolean faceCam;

    private boolean muteAudio;
    private boolean hideNotification;
    private boolean recordMic;
    private boolean recordSystemAudio;
    private boolean shakeToStop;
    private boolean nightMode;
    private boolean keepScreenOn;
    /**
     * Stays null until the encoder query delivers a non-null array, so callers of getEncoders must
     * handle null.
     */
    private MediaCodecInfo[] encoders;
    private boolean pausedByScreenOff;
    private Handler mainHandler;
    private boolean fullscreenMode;
    private BrushFloatWindow overlay;

   public void setGestureEnabled(boolean value)
    {
    	this.gestureEnabled = value;
    }
    private boolean gestureEnabled;
    private boolean keepRecordWhenScreenOff;
    private boolean countdownEnabled;
   
    private String watermarkText = "";
    private boolean watermarkEnabled;
    private boolean hdEnabled;//high definition
    private String audioSource = "";
    private boolean mirrorMode;
    private boolean ledIndicator;
    private boolean touchIndicator;

   public boolean getKeepRecordWhenScreenOff()
   {
      return keepRecordWhenScreenOff;
   }
public void setKeepRecordWhenScreenOff(boolean flag)
{
   this.keepRecordWhenScreenOff = flag;
}
   
   public boolean isCountdownEnabled()
   {
   		return countdownEnabled;
   }
public void setCountdownEnabled(boolean flag)
{
	this.countdownEnabled = flag;
}
   
   public String getWatermarkText()
   { 
   		return watermarkText;
   }
public void setWatermarkText(String value)
{
	this.watermarkText = value;
}
   
   public boolean isWatermarkEnabled()
   {
   		return watermarkEnabled;
   }
public void setWatermarkEnabled(boolean flag)
{
	this.watermarkEnabled = flag;
}
   
   public boolean isHdEnabled()
   {
   		return hdEnabled;
   }
public void setHdEnabled(boolean flag)
{
	this.hdEnabled = flag;
}

   public String getAudioSource() {
   	return audioSource;
   }

public void setAudioSource(String audioSource) {
	this.audioSource = audioSource;
}
public boolean isMirrorMode() {
	return mirrorMode;
}
public void setMirrorMode(boolean mirrorMode) {
	this.mirrorMode = mirrorMode;
}
public boolean isLedIndicator() {
	return ledIndicator;
}
public void setLedIndicator(boolean ledIndicator) {
	this.ledIndicator = ledIndicator;
}
public boolean isTouchIndicator() {
	return touchIndicator;
}
public void setTouchIndicator(boolean touchIndicator) {
	this.touchIndicator = touchIndicator;
}

/**
 * Runs once when the class loads, before any instance exists; only on API levels below 21 does it
 * turn on AppCompat vector drawables from resources.
 */
static 
{
    if (android.os.Build.VERSION.SDK_INT < 21) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}

    /**
     * Created empty here; getExcludedApps also recreates it if it is ever null.
     */
    private List<String> excludedApps = new ArrayList<>();
	private RecorderConfig recorderConfig;
    private boolean debugMode;

    private boolean proVersion;

    /**
     * Get app's context
     *
     * @return app context
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public MediaCodecInfo[] getEncoders() {
        return this.encoders;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setLaunchedInApp(boolean launchedInApp) {
        this.launchedInApp = launchedInApp;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    public void setProjectionManager(MediaProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
    }

    public RecordingState getSettings() {
        return settings;
    }

    public void setSettings(RecordingState settings) {
        this.settings = settings;
    }

    /**
     * Check the recorder is recording audio
     */
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /**
     * Check the recorder is recording face camera
     */
    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public boolean isShowFloating() {
        return showFloating;
    }

    public void setShowFloating(boolean showFloating) {
        this.showFloating = showFloating;
    }

    private String languageTag = "";
    private boolean autoStart = true;
    private boolean showCountdown = true;

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    public boolean isMuteAudio() {
        return muteAudio;
    }

    public void setMuteAudio(boolean muteAudio) {
        this.muteAudio = muteAudio;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    public void setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
    }

    public boolean isRecordMic() {
        return recordMic;
    }

    public void setRecordMic(boolean recordMic) {
        this.recordMic = recordMic;
    }

    public boolean isRecordSystemAudio() {
        return recordSystemAudio;
    }

    public void setRecordSystemAudio(boolean recordSystemAudio) {
        this.recordSystemAudio = recordSystemAudio;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }


    public boolean isFaceCam() {
        return faceCam;
    }

    public void setFaceCam(boolean faceCam) {
        this.faceCam = faceCam;
    }

    public boolean isShakeToStop() {
        return shakeToStop;
    }

    public void setShakeToStop(boolean shakeToStop) {
        this.shakeToStop = shakeToStop;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public void setPausedByScreenOff(boolean pausedByScreenOff) {
        this.pausedByScreenOff = pausedByScreenOff;
    }

    public boolean isFullscreenMode() {
        return fullscreenMode;
    }

    public void setFullscreenMode(boolean fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }

    public BrushFloatWindow getOverlay() {
        return overlay;
    }

    public void setOverlay(BrushFloatWindow overlay) {
        this.overlay = overlay;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public List<Float> getPlaybackSpeeds() {
        return playbackSpeeds;
    }

    public void setPlaybackSpeeds(List<Float> playbackSpeeds) {
        this.playbackSpeeds = playbackSpeeds;
    }

    /**
     * Returns the list of excluded application packages, creating it if needed.
     */
    public List<String> getExcludedApps() {
        // Returns the live list rather than a copy, so additions or removals by a caller change
        // the shared state every other caller sees.
        if (excludedApps == null) {
            excludedApps = new ArrayList<>();
        }
        return excludedApps;
    }

    private boolean lowBatteryStop = false;
    private boolean audioOnly;
    private List<Float> playbackSpeeds;

    public RecorderConfig getRecorderConfig() {
        return recorderConfig;
    }

    public void setRecorderConfig(RecorderConfig recorderConfig) {
        this.recorderConfig = recorderConfig;
    }

    public void setLowBatteryStop(boolean lowBatteryStop) {
		this.lowBatteryStop = lowBatteryStop;
	}

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isProVersion() {
        return proVersion;
    }

    public void setProVersion(boolean proVersion) {
        this.proVersion = proVersion;
    }

    private boolean screenShotViewOpen;
    private boolean floatViewAllowed;
    private boolean recordViewClosed;
    private boolean floatViewRemoved;
    private boolean preparingRecord;
    private boolean startRecordPending;
    private boolean brushPending;
    private boolean notificationSyncBlocked;
    /**
     * Defaults to true, unlike the other flags in this group, which start false.
     */
    private boolean withinLengthLimit = true;
    private android.app.Activity foregroundActivity;

    /**
     * Whether the floating screenshot button is to be shown; set from the "OpenScreenShotView"
     * preference.
     */
    public boolean isScreenShotViewEnabled() {
        return screenShotViewOpen;
    }

    public void setScreenShotViewOpen(boolean open) {
        this.screenShotViewOpen = open;
    }

    /**
     * Whether floating views may show over the full-screen player and the gallery.
     */
    public boolean isFloatViewAllowed() {
        return floatViewAllowed;
    }

    public boolean isRecordViewClosed() {
        return recordViewClosed;
    }

    public void setFloatViewRemoved(boolean removed) {
        this.floatViewRemoved = removed;
    }

    public boolean isPreparingRecord() {
        return preparingRecord;
    }

    public void setStartRecordPending(boolean pending) {
        this.startRecordPending = pending;
    }

    public boolean isBrushPending() {
        return brushPending;
    }

    public boolean isNotificationSyncBlocked() {
        return notificationSyncBlocked;
    }

    public void setWithinLengthLimit(boolean within) {
        this.withinLengthLimit = within;
    }

    /**
     * The app's activity in front, or null while none is resumed (kept by ActivityTracker).
     */
    public android.app.Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public void setForegroundActivity(android.app.Activity activity) {
        this.foregroundActivity = activity;
    }

    @Override
    public void onCreate() {
		super.onCreate();
        GalmenixApp.initialize(this);
        // The message center (its database, topics, image loader and back target) and the
        // WebView folder of this process.
        TaskCenter.init(this);
		// The handler is created before instance is published, so runOnMainThread, runDelayed and
		// cancelTask have a handler once getInstance is non-null.
		mainHandler = new Handler(Looper.getMainLooper());
        // From here on getInstance and getAppContext return this object.
        instance = this;

		// nightMode begins false on every process start; only setNightMode changes it afterwards.
		nightMode = false;
        // Registered during onCreate, before the first activity is created, so the tracker sees
        // that activity's lifecycle.
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The result comes back through the callback, so encoders stays null until onCodecsLoaded
        // gets a non-null array; a null array returns early and leaves the field unchanged.
        MediaCodecUtils.queryEncoders("video/avc", new MediaCodecUtils.CodecCallback() {
            @Override
            public void onCodecsLoaded(MediaCodecInfo[] codecs) {
                if (codecs == null) {
					return;
				}
                // The description is built before the array is stored, so encoders is set only
                // after every codec has been walked.
                MyApplication.logCodecInfo(codecs, "video/avc");
                encoders = codecs;
            }

			@Override
			public void onCodecsFinished() {
				// Once the query finishes, the stored KeepRecordWhenScreenOff value, default
				// false, replaces the field, overwriting any earlier setKeepRecordWhenScreenOff
				// call.
				final SharedPreferences prefs = PreferenceUtils.getPreferences(MyApplication.this);
				boolean state = prefs.getBoolean("KeepRecordWhenScreenOff",false);
				keepRecordWhenScreenOff = state;
				
			}
        });

		ApplicationBootstrap.initAds(this);
    }

	/**
	 * On the main looper the Runnable runs at once, before this method returns. From any other
	 * thread it is queued behind messages already posted, so the caller continues before it runs.
	 */
	public void runOnMainThread(Runnable r)
	{
		if(Looper.myLooper() == Looper.getMainLooper()){
			r.run();
		}else{
			mainHandler.post(r);
		}
	}
	
	/**
	 * Always posts, even from the main thread; the delay is in milliseconds, e.g. 3000 runs the
	 * task no sooner than three seconds later.
	 */
	public void runDelayed(Runnable r, long delay)
	{
		mainHandler.postDelayed(r, delay);
	}
	
	/**
	 * Removes only queued posts of this same Runnable instance, so the caller must keep the
	 * reference it posted. A task that has already run is unaffected.
	 */
	public void cancelTask(Runnable r)
	{
		mainHandler.removeCallbacks(r);
	}
	
	/**
	 * Null until applyLocale runs; applyLocaleToResources does nothing while it is null.
	 */
	private Locale locale;

	public Locale getLocale() {
        return locale;
    }

	public void applyLocale(Context context) {
        // Reads the saved language tag through PreferenceUtils and lets LocaleUtils turn it into a
        // Locale for this context.
        locale = LocaleUtils.resolveLocale(context, PreferenceUtils.getLanguageTag(context));
    }

	@Override
    protected void attachBaseContext(final Context base) {
        // The locale is resolved and written into the base context's resources before
        // super.attachBaseContext, so the resources this Application inherits already carry the
        // chosen language.
        applyLocale(base);
        applyLocaleToResources(base.getResources(), locale);
        super.attachBaseContext(base);

        // Runs after the base context is attached. Any failure is only reported, so startup never
        // stops here.
        disableFinalizerWatchdog();
    }

	private void disableFinalizerWatchdog() 
	{
		try {
			// Looks up the runtime's finalizer watchdog daemon class by name, takes the stop
			// method declared on its superclass, reads the static INSTANCE field and invokes stop
			// on that object. A missing class, method or field, or a denied access, is caught as a
			// Throwable and sent to Analytics.logException.
			Class cls = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
			Method method = cls.getSuperclass().getDeclaredMethod("stop");
			method.setAccessible(true);
			Field field = cls.getDeclaredField("INSTANCE");
			field.setAccessible(true);
			Object o = field.get(null);
			method.invoke(o);
		} catch (Throwable e) {
			Analytics.logException(e);
		}
	}

	@Override
	public Resources getResources() 
	{
		// Reapplied on every call. Because applyLocaleToResources skips matching configurations,
		// only the first call after a change does any work.
		Resources res = super.getResources();
		applyLocaleToResources(res, locale);
		return res;
	}
	
	public static void applyLocaleToResources(Resources res, Locale locale) 
	{
		// Returns early when either argument is null, e.g. getResources before applyLocale has set
		// locale.
		if (res == null || locale == null) {
			return;
		}
		Configuration conf = res.getConfiguration();
		// Updates only on a mismatch. Example: with locale fr and conf.locale en, the
		// configuration is rewritten; the next call sees fr equal fr and skips the update.
		if (!locale.equals(conf.locale) ) {
			// From Android N the process-wide default LocaleList is also replaced with a one-entry
			// list, and the configuration's locale list is set to match it. Older levels only set
			// the single locale.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				conf.setLocale(locale);
				final LocaleList localeList = new LocaleList(locale);
				LocaleList.setDefault(localeList);
				conf.setLocales(localeList);
			} else {
				conf.setLocale(locale);
			}
			// Writes the changed configuration back into this Resources object, so every holder of
			// the same object sees the new locale.
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	private SensorManager sensorManager;
	private ShakeDetector shakeDetector;
	private Vibrator vibrator;
	
	/**
	 * On the first enable it fetches the sensor and vibrator services and builds a ShakeDetector.
	 * Later enables reuse that detector and only swap its listener, and every enable registers it
	 * for the default accelerometer at normal rate. Disabling unregisters it, but only if
	 * sensorManager was ever obtained. The detector is kept for the next enable.
	 */
	public void toggleShakeDetection(boolean value, ShakeDetector.OnShakeListener shakeListener) 
	{
		if(value){
			if(shakeDetector == null){
				sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				shakeDetector = new ShakeDetector(vibrator, shakeListener);
			}else{
				shakeDetector.setListener(shakeListener);
			}
			
			sensorManager.registerListener(
				shakeDetector,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		}else{
			// sensorManager is set only by the first enable, so disabling before any enable does
			// nothing.
			if(sensorManager != null){
				sensorManager.unregisterListener(shakeDetector, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			}	
		}
	
	}
	
	/**
	 * For each codec, builds a text description in a fresh StringBuilder. The codec's name and
	 * supported types come first. For video it adds sizes, frame rates and bitrate, profile levels
	 * only when the MIME type is video/avc, then color formats. For audio it adds sample rates,
	 * bitrate and maximum channels.
	 */
	private static void logCodecInfo(MediaCodecInfo[] codecInfos, String mimeType)
	{
		for (MediaCodecInfo codecInfo : codecInfos) {
			final StringBuilder sb = new StringBuilder(512);

			// All capabilities below come from this one lookup for the requested MIME type.
			final MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mimeType);
			sb.append("Encoder '").append(codecInfo.getName()).append('\'');
			sb.append("\n  supported : ").append(Arrays.toString(codecInfo.getSupportedTypes()));
			final MediaCodecInfo.VideoCapabilities video = caps.getVideoCapabilities();
			if (video != null) {
				sb.append("\n  Video capabilities:").append("\n  Widths: ").append(video.getSupportedWidths())
					.append("\n  Heights: ").append(video.getSupportedHeights())
					.append("\n  Frame Rates: ").append(video.getSupportedFrameRates())
					.append("\n  Bitrate: ").append(video.getBitrateRange());
				if ("video/avc".equals(mimeType)) {
					// Each profile level and color format is turned into text by MediaCodecUtils,
					// one per line.
					final MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
					sb.append("\n  Profile-levels: ");
					for (MediaCodecInfo.CodecProfileLevel level : levels) {
						sb.append("\n  ").append(MediaCodecUtils.describeProfileLevel(level));
					}
				}
				sb.append("\n  Color-formats: ");
				for (int format : caps.colorFormats) {
					sb.append("\n  ").append(MediaCodecUtils.describeColorFormat(format));
				}
			}
			final MediaCodecInfo.AudioCapabilities audio = caps.getAudioCapabilities();
			if (audio != null) {
				sb.append("\n Audio capabilities:")
					.append("\n Sample Rates: ").append(Arrays.toString(audio.getSupportedSampleRates()))
					.append("\n Bit Rates: ").append(audio.getBitrateRange())
					.append("\n Max channels: ").append(audio.getMaxInputChannelCount());
			}
		}
	
	}
	

    /**
     * Set through setEditActivityActive and setEditingVideo.
     */
    private boolean editActivityActive;
    private boolean editingVideo;
    private List<Float> videoRatios;

    /** The cut screen is in front. */
    public void setEditActivityActive(boolean active) {
        editActivityActive = active;
    }

    public void setEditingVideo(boolean editing) {
        editingVideo = editing;
    }

    /** Width / height of each clip chosen for the cut screen, when known (null otherwise). */
    public List<Float> getVideoRatios() {
        return videoRatios;
    }
}
