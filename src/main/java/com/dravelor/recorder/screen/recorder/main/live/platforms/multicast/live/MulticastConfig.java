/*
 * Starts the live on each chosen platform and merges their outcomes into one session result.
 * startLive marks every chosen bit pending, then starts the platforms in YouTube, Facebook, Twitch
 * order. Each platform path tells its own listeners why it failed and then calls finished, which
 * clears its pending bit; the last platform to finish decides between success and failure. A
 * counter of lives tags each asynchronous answer, so answers from an earlier live are dropped.
 * Listener lists are copied before each loop, so a listener may add or remove itself while it is
 * being called.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveSessionCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveStartCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.LiveSessionController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.live.FacebookLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.live.YoutubeLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a multicast live: makes the live on each platform chosen (1 YouTube, 2 Facebook, 4 Twitch)
 * through its API, tells which platform started and why one failed, and keeps each stream address
 * in the platform's live (MultiCastSettings). The live goes on while one platform started; pushing
 * the screen to the addresses is the live engine's part.
 */
public class MulticastConfig extends LiveSessionController {

    public interface StatusListener {
        void onPlatformStarting(int loc);

        void onPlatformStarted(int loc);

        void onStartFailed();

        void onPlatformCancelled(int loc);
    }

    public interface StreamUrlListener {
        void onFetchStreamUrlSuccess();

        void onFetchStreamUrlFailed(String errorCode);
    }

    /** The longest a live may run: it ends once it has run this long. */
    public static long maxLiveTimeMs = 2 * 60 * 60 * 1000;

    /**
     * Indexed by the resolution index saved in MultiCastConfig, so the order must match
     * MultiCastSettingModel's list; an index past 2 would throw in startYoutube.
     */
    private static final String[] RESOLUTIONS = {"480p", "720p", "1080p"};
    /**
     * Fixes the order in which platforms are started and cancelled. Each value is one bit of the
     * settings' platform mask.
     */
    private static final int[] PLATFORMS = {1, 2, 4};

    private final MultiCastSettings settings;
    /**
     * One listener list per platform; a listener hears only its own platform's failures.
     */
    private final List<YoutubeLiveManager.LiveListener> youtubeListeners = new ArrayList<>();
    private final List<FacebookLiveManager.LiveListener> facebookListeners = new ArrayList<>();
    private final List<TwitchLiveManager.LiveListener> twitchListeners = new ArrayList<>();
    private final List<StatusListener> statusListeners = new ArrayList<>();
    private final List<StreamUrlListener> streamUrlListeners = new ArrayList<>();
    /**
     * True from startLive until every platform has failed or stopLive runs. It blocks a second
     * start, and finished returns early while it is false.
     */
    private boolean running;
    /** Platforms still being made (bits), and those made. */
    private int pending;
    private int started;
    /** Counts the lives started, so a live's end timer ends no later one. */
    private int lives;

    public MulticastConfig(MultiCastSettings settings) {
        this.settings = settings;
    }

    /**
     * Does nothing while a live is running; a stopped or failed live can be started again.
     */
    public void startLive() {
        if (running) {
            return;
        }
        running = true;
        // Bumped before any request goes out, so each callback captures the new number and
        // callbacks from the previous live no longer match.
        lives++;
        started = 0;
        pending = 0;
        // All pending bits are set before any platform starts, because a signed-out platform calls
        // finished at once. If bits were set one at a time, that first failure would find pending
        // empty and end the session while other platforms were still to start.
        for (int loc : PLATFORMS) {
            if (settings.isPlatformEnabled(loc)) {
                pending |= loc;
            }
        }
        // The session start is announced before any platform runs, so a platform that fails at
        // once ends a session that has already begun.
        notifySessionStart();
        for (int loc : PLATFORMS) {
            if ((pending & loc) == 0) {
                continue;
            }
            // Each platform is announced as starting just before its own request; with mask 6,
            // Facebook's announcement comes first and then Twitch's.
            for (StatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onPlatformStarting(loc);
            }
            // Any bit other than 1 or 2 goes to Twitch; only values from PLATFORMS reach this
            // point.
            if (loc == 1) {
                startYoutube();
            } else if (loc == 2) {
                startFacebook();
            } else {
                startTwitch();
            }
        }
    }

    /**
     * A signed-out account fails at once on the calling thread. Otherwise the stream is set up
     * here and the blocking API calls run on a background thread.
     */
    private void startYoutube() {
        if (!YoutubeAccountManager.getInstance().isLoggedIn()) {
            for (YoutubeLiveManager.LiveListener listener : new ArrayList<>(youtubeListeners)) {
                listener.onAccountEmpty();
            }
            finished(1, false);
            return;
        }
        YoutubeStreamManager stream = settings.youtubeInfo;
        stream.setTitle(settings.liveInfo.getYoutubeTitle());
        stream.setDescription(settings.liveInfo.getYoutubeDescription());
        // The resolution is read at start, so a later change waits for the next live.
        stream.setResolution(RESOLUTIONS[MultiCastConfig.getInstance().getResolutionIndex()]);
        // Captures this live's number for the check on the UI thread.
        int live = lives;
        ThreadUtils.runOnBackground(() -> {
            Runnable failure = null;
            try {
                // When streaming is not enabled for the account, the listeners hear
                // onNeedUserEnabled, the same report as a 403.
                if (!YoutubeApi.isLiveStreamingEnabled()) {
                    failure = () -> eachYoutube(YoutubeLiveManager.LiveListener::onNeedUserEnabled);
                } else {
                    stream.create();
                    YoutubeApi.transition(stream.getBroadcastId(), "live");
                }
            } catch (YouTubeJsonResponseException e) {
                int code = e.getErrorDetails().getCode();
                String message = e.getErrorDetails().getMessage();
                // The API error code picks the report. A 403 gives onNeedUserEnabled, 500 or above
                // gives onServerError, and any other code, such as 400, passes the message to
                // onOtherException. An IOException is reported as a timeout.
                failure = code == 403 ? () -> eachYoutube(YoutubeLiveManager.LiveListener::onNeedUserEnabled)
                        : code >= 500 ? () -> eachYoutube(YoutubeLiveManager.LiveListener::onServerError)
                        : () -> eachYoutube(listener -> listener.onOtherException(message));
            } catch (IOException e) {
                failure = () -> eachYoutube(YoutubeLiveManager.LiveListener::onTimeout);
            }
            // A null failure means both the create call and the transition to live succeeded.
            Runnable report = failure;
            // The outcome is handed back to the UI thread, so finished and the listeners run
            // there.
            ThreadUtils.runOnUiThread(() -> {
                if (live != lives) {
                    return;
                }
                // After stopLive the failure is not reported, and finished then returns at once
                // because running is false.
                if (report != null && running) {
                    report.run();
                }
                finished(1, report == null);
            });
        });
    }

    /**
     * Lets each failure path name the listener method once and have eachYoutube call it on every
     * listener.
     */
    private interface YoutubeCall {
        void call(YoutubeLiveManager.LiveListener listener);
    }

    private void eachYoutube(YoutubeCall call) {
        for (YoutubeLiveManager.LiveListener listener : new ArrayList<>(youtubeListeners)) {
            call.call(listener);
        }
    }

    private void startFacebook() {
        // As with YouTube, a signed-out account fails right away.
        if (!FacebookAccountManager.getInstance().isLoggedIn()) {
            for (FacebookLiveManager.LiveListener listener : new ArrayList<>(facebookListeners)) {
                listener.onNeedLogin();
            }
            finished(2, false);
            return;
        }
        int live = lives;
        // The privacy is read from FacebookConfigStore, not from the live info.
        FacebookLiveApi.create(settings.facebookLiveInfo.getTargetId(), settings.liveInfo.getFacebookTitle(),
                FacebookConfigStore.getInstance().getPrivacy(), new FacebookLiveApi.LoginCallback() {
                    @Override
                    public void onSuccess(String liveVideoId, String url, String key) {
                        // A stale answer from an earlier live returns here and leaves this live's
                        // info untouched.
                        if (live != lives) {
                            return;
                        }
                        // The answer is stored in the shared live info before finished runs, so
                        // listeners told of the start can already read the address and key.
                        settings.facebookLiveInfo.setLiveVideoId(liveVideoId);
                        settings.facebookLiveInfo.setHostUrl(url);
                        settings.facebookLiveInfo.setSecretKey(key);
                        finished(2, true);
                    }

                    @Override
                    public void onFailure() {
                        if (live != lives) {
                            return;
                        }
                        // The failure reaches the listeners only while running, and no exception
                        // is passed to them.
                        if (running) {
                            for (FacebookLiveManager.LiveListener listener : new ArrayList<>(facebookListeners)) {
                                listener.onOtherException(null);
                            }
                        }
                        finished(2, false);
                    }
                });
    }

    private void startTwitch() {
        if (!TwitchAccountManager.getInstance().isLoggedIn()) {
            for (TwitchLiveManager.LiveListener listener : new ArrayList<>(twitchListeners)) {
                listener.onNeedLogin();
            }
            finished(4, false);
            return;
        }
        int live = lives;
        // On success, Twitch's stream URL is kept in the Twitch live config.
        TwitchApi.createLive(TwitchAccountManager.getInstance().getAccessToken(), settings.liveInfo.getTwitchTitle(),
                TwitchAccountManager.getInstance().getCategory(), "mcl", new TwitchApi.Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        if (live != lives) {
                            return;
                        }
                        settings.twitchLiveInfo.setStreamUrl(streamUrl);
                        finished(4, true);
                    }

                    @Override
                    public void onError(int type, VolleyError error) {
                        if (live != lives) {
                            return;
                        }
                        if (running) {
                            for (TwitchLiveManager.LiveListener listener : new ArrayList<>(twitchListeners)) {
                                // Type 1 is reported as onLiveStartFailed without the error; any
                                // other type passes the VolleyError to onLiveStartError.
                                if (type == 1) {
                                    listener.onLiveStartFailed();
                                } else {
                                    listener.onLiveStartError(error);
                                }
                            }
                        }
                        finished(4, false);
                    }
                });
    }

    /** One platform is done; when all are, the live goes on if one started, else it failed. */
    private void finished(int loc, boolean success) {
        // Ignores calls after stopLive or a failed start, and a second report for a platform
        // already done, so each platform counts only once.
        if (!running || (pending & loc) == 0) {
            return;
        }
        // The bit is cleared before listeners run, so a listener that calls stopLive won't see
        // this platform as cancelled.
        pending &= ~loc;
        if (success) {
            started |= loc;
            for (StatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onPlatformStarted(loc);
            }
        }
        // Waits for the last chosen platform. For example, with mask 7, YouTube finishing leaves 6
        // and returns here.
        if (pending != 0) {
            return;
        }
        // No platform started, so the live is over; running turns false, and startLive can be
        // called again.
        if (started == 0) {
            running = false;
            for (StatusListener listener : new ArrayList<>(statusListeners)) {
                listener.onStartFailed();
            }
            for (StreamUrlListener listener : new ArrayList<>(streamUrlListeners)) {
                listener.onFetchStreamUrlFailed("no_platform_started");
            }
            notifySessionEnd();
            return;
        }
        // At least one platform started. For example, with started equal to 4 after YouTube and
        // Facebook failed, the live goes on through Twitch alone.
        for (StreamUrlListener listener : new ArrayList<>(streamUrlListeners)) {
            listener.onFetchStreamUrlSuccess();
        }
        // The end timer remembers which live set it: a timer set during live 3 that fires during
        // live 4 does nothing.
        int live = lives;
        // The live is stopped after maxLiveTimeMs (two hours unless changed). The field is read
        // when the timer is posted, so a change applies only to later lives.
        ThreadUtils.postDelayed(() -> {
            if (live == lives) {
                stopLive();
            }
        }, maxLiveTimeMs);
        // Live creation is announced last, after the stream-URL listeners and the end timer are in
        // place.
        notifyLiveCreated();
    }

    /** Stops the live; platforms still being made are cancelled. */
    public void stopLive() {
        // A second call, or a call before any start, does nothing.
        if (!running) {
            return;
        }
        running = false;
        // Only platforms still pending are reported cancelled; those already started or failed are
        // not.
        for (int loc : PLATFORMS) {
            if ((pending & loc) != 0) {
                for (StatusListener listener : new ArrayList<>(statusListeners)) {
                    listener.onPlatformCancelled(loc);
                }
            }
        }
        // With pending cleared and running false, any later finished call for this live returns
        // early.
        pending = 0;
        notifySessionStop();
    }

    public boolean isIdle() {
        return !running;
    }

    /**
     * Reads the global recorder state, not this object's running flag, so it need not agree with
     * isIdle.
     */
    public boolean isLiving() {
        return RecorderState.living;
    }

    public void addLiveSessionCallback(LiveSessionCallback callback) {
        addSessionCallback(callback);
    }

    public void removeLiveSessionCallback(LiveSessionCallback callback) {
        removeSessionCallback(callback);
    }

    public void addLiveStartCallback(LiveStartCallback callback) {
        addStartCallback(callback);
    }

    public void removeLiveStartCallback(LiveStartCallback callback) {
        removeStartCallback(callback);
    }

    public void addYoutubeListener(YoutubeLiveManager.LiveListener listener) {
        youtubeListeners.add(listener);
    }

    public void removeYoutubeListener(YoutubeLiveManager.LiveListener listener) {
        youtubeListeners.remove(listener);
    }

    public void addFacebookListener(FacebookLiveManager.LiveListener listener) {
        facebookListeners.add(listener);
    }

    public void removeFacebookListener(FacebookLiveManager.LiveListener listener) {
        facebookListeners.remove(listener);
    }

    public void addTwitchListener(TwitchLiveManager.LiveListener listener) {
        twitchListeners.add(listener);
    }

    public void removeTwitchListener(TwitchLiveManager.LiveListener listener) {
        twitchListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addStreamUrlListener(StreamUrlListener listener) {
        streamUrlListeners.add(listener);
    }

    public void removeStreamUrlListener(StreamUrlListener listener) {
        streamUrlListeners.remove(listener);
    }
}
