/*
 * Overlays an intro and an outro template view on the edit player and shows each only while
 * playback is in its part of the combined timeline. bind stores the player and template info,
 * wires each view's delete, shown and click events, and through enableSection creates or drops a
 * timeline section per template and hands it to the player. While any section exists, a handler
 * polls every 50 ms and sums intro, video and outro progress into one position. Each view is then
 * shown, faded or hidden by that position. stopProgressUpdates ends the polling.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.template.IntroOutroTemplate;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BaseEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.section.TimelineSection;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.List;

public class IntroOutroTemplateContainer extends FrameLayout {

    /**
     * Message id of the polling loop; pending ticks are removed by this id.
     */
    private static final int MSG_UPDATE_PLAYER_TIMELINE = 1735;

    private IntroOutroView introView, outroView;
    private Handler handler;
    private TimelineSection introSection;
    private TimelineSection outroSection;
    private EditData.IntroOutroInfo introOutroInfo;
    private BaseEditPlayer player;
    private TemplateDeleteCallback deleteCallback;
    /**
     * Passed to the template views inside bind, so setDisplayMode must come before bind to take
     * effect.
     */
    private DisplayMode displayMode = DisplayMode.READ_ONLY;

    public IntroOutroTemplateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public IntroOutroTemplateContainer(Context context) {
        this(context, null);
    }

    public IntroOutroTemplateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        introView = new IntroOutroView(getContext());
        introView.setVisibility(View.GONE);
        addView(introView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outroView = new IntroOutroView(getContext());
        outroView.setVisibility(View.GONE);
        addView(outroView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface TemplateDeleteCallback {
        void onIntroDeleted();
        void onOutroDeleted();
    }

    public void setOnTemplateDeleteCallback(TemplateDeleteCallback callback) {
        this.deleteCallback = callback;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
    }

    /**
     * Null info clears both views and drops both sections. Without a player, enableSection returns
     * early, so no sections are created and polling is not started.
     */
    public void bind(BaseEditPlayer player, EditData.IntroOutroInfo introAndOutroInfo) {
        this.player = player;
        this.introOutroInfo = introAndOutroInfo;
        if (introAndOutroInfo == null) {
            Logger.debug("TemplateContainer","introAndOutroInfo is null");
            introView.clear();
            outroView.clear();
            enableSection(true, false);
            enableSection(false, false);
            return;
        }

        if (introAndOutroInfo.introInfo != null) {
            introView.setDisplayMode(displayMode);
            introView.setIntroOutroInfo(introAndOutroInfo.introInfo);
            introView.setOnTemplateViewListener(new IntroOutroView.TemplateViewListener() {
                @Override
                public void onDeleteRequested(IntroOutroView view) {
                    if (deleteCallback != null) {
                        deleteCallback.onIntroDeleted();
                    }
                }
                @Override
                public void onTemplateShown(int id) {
                    reportTemplateShow(id, true);
                }

                @Override
                public void onTemplateClicked(int id) {
                    reportTemplateClick(id, true);
                }
            });
            enableSection(true, true);
        } else {
            introView.setVisibility(View.GONE);
            enableSection(true, false);
        }

        if (introAndOutroInfo.outroInfo != null) {
            outroView.setDisplayMode(displayMode);
            outroView.setIntroOutroInfo(introAndOutroInfo.outroInfo);
            outroView.setOnTemplateViewListener(new IntroOutroView.TemplateViewListener() {
                @Override
                public void onDeleteRequested(IntroOutroView view) {
                    if (deleteCallback != null) {
                        deleteCallback.onOutroDeleted();
                    }
                }

                @Override
                public void onTemplateShown(int id) {
                    reportTemplateShow(id, false);
                }

                @Override
                public void onTemplateClicked(int id) {
                    reportTemplateClick(id, false);
                }
            });
            enableSection(false, true);
        } else {
            outroView.setVisibility(View.GONE);
            enableSection(false, false);
        }
    }

    private void reportTemplateShow(int id, boolean isIntro) {
        EditAnalytics.trackTemplateShow((isIntro ? "intro" : "outro") + "_" + id);
    }

    private void reportTemplateClick(int id, boolean isIntro) {
        EditAnalytics.trackTemplateClick((isIntro ? "intro" : "outro") + "_" + id);
    }

    public void setIntroTemplateInfoList(List<IntroOutroTemplate> introTemplateInfoList) {
        introView.setTemplateInfoList(introTemplateInfoList);
    }

    public void setOutroTemplateInfoList(List<IntroOutroTemplate> outroTemplateInfoList) {
        outroView.setTemplateInfoList(outroTemplateInfoList);
    }

    public IntroOutroView getIntroView() {
        return introView;
    }

    public IntroOutroView getOutroView() {
        return outroView;
    }

    /**
     * Renders the intro view at the container's current size; returns null when no intro template
     * is bound.
     */
    public Bitmap getIntroBitmap() {
        if (introOutroInfo == null || introOutroInfo.introInfo == null) {
            return null;
        }

        return introView.renderToBitmap(getWidth(), getHeight());
    }

    public Bitmap getOutroBitmap() {
        if (introOutroInfo == null || introOutroInfo.outroInfo == null) {
            return null;
        }

        return outroView.renderToBitmap(getWidth(), getHeight());
    }

    /**
     * enableIntroSection picks the slot, and enable chooses create or drop. An existing section is
     * kept on re-enable so its progress survives; with no template for the slot it is always
     * cleared. The slot is then handed to the player and progress updates are restarted.
     */
    private void enableSection(boolean enableIntroSection, boolean enable) {
        Logger.debug("TemplateContainer","enableSection:" + enableIntroSection + "/" +enable);
        if (player == null) {
            Logger.debug("TemplateContainer","mPlayer:" + player);
            return;
        }
        if (enableIntroSection) { //enable/disable intro section
            if (introOutroInfo == null || introOutroInfo.introInfo == null) {
                introSection = null;
            } else {
                if (enable) {
                    if (introSection == null) {
                        // Section length is the template duration truncated to int.
                        introSection = new TimelineSection((int) introOutroInfo.introInfo.duration);
                    }
                } else {
                    introSection = null;
                }
            }
            player.setIntroSection(introSection);
        } else { //enable/disable outro section
            if (introOutroInfo == null || introOutroInfo.outroInfo == null) {
                outroSection = null;
            } else {
                if (enable) {
                    if (outroSection == null) {
                        outroSection = new TimelineSection((int) introOutroInfo.outroInfo.duration);
                    }
                } else {
                    outroSection = null;
                }
            }
            player.setOutroSection(outroSection);
        }
        startProgressUpdates();
    }

    public void rewindToStart() {
        if (outroSection != null) {
            outroSection.seekTo(0);
        }
        if (introSection != null) {
            introSection.seekTo(0);
        }
        if (player != null) {
            player.setProgress(0);
            player.refresh();
        }
    }

    /**
     * Moves the intro section to its end and the player to its maximum progress, then redraws.
     */
    public void skipToEnd() {
        if (outroSection != null) {
            outroSection.seekTo(1000);
        }
        if (introSection != null) {
            introSection.seekTo(introSection.getDuration());
        }
        if (player != null) {
            player.setProgress(player.getMaxProgress());
            player.refresh();
        }
    }

    /**
     * The handler is created once, bound to the calling thread's looper. Each tick removes pending
     * ticks and reposts one 50 ms later before updating, so one tick stays queued until
     * stopProgressUpdates. With no sections, views are updated once without scheduling, which
     * hides both.
     */
    public void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handler.removeMessages(MSG_UPDATE_PLAYER_TIMELINE);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_TIMELINE, 50);
                    updateProgress();
                }
            };
        }
        boolean noSections = introSection == null && outroSection == null;
        handler.removeMessages(MSG_UPDATE_PLAYER_TIMELINE);
        if (!noSections) {
            handler.sendEmptyMessage(MSG_UPDATE_PLAYER_TIMELINE);
        } else {
            updateProgress();
        }
    }

    public void stopProgressUpdates() {
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_PLAYER_TIMELINE);
        }
        handler = null;
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        // Position spans intro, video and outro: an intro at 3000 of 3000 plus video progress 2000
        // gives 5000. A video with duration <= 0 adds nothing.
        int currentPosition = (introSection == null ? 0 : introSection.getProgress()) + (outroSection == null ? 0 : outroSection.getProgress()) + (player.getDuration() <= 0 ? 0 : player.getProgress());
        int maxPosition = (introSection == null ? 0 : introSection.getDuration()) + (outroSection == null ? 0 : outroSection.getDuration()) + (player.getDuration() <= 0 ? 0 : player.getMaxProgress());
        updateSectionVisibility(currentPosition, maxPosition);
    }

    private void updateSectionVisibility(int currentPosition, int maxPosition) {
        if (introSection != null) { //display intro
            // The intro fades out over its last 1000: with duration 3000, position 2500 gives
            // alpha 0.5, and from 3000 on it is hidden.
            if (currentPosition < introSection.getDuration() - 1000) {
                introView.setVisibility(VISIBLE);
                introView.setAlpha(1.0f);
            } else if (currentPosition < introSection.getDuration()) {
                introView.setVisibility(VISIBLE);
                introView.setAlpha((introSection.getDuration() - currentPosition) * 1.0f / 1000);
            } else {
                introView.setVisibility(GONE);
            }
            introView.setPlayState(introSection.isPlaying());
        } else { //hide intro
            introView.setVisibility(GONE);
        }

        if (outroSection != null) {
            // The outro region starts at maxPosition minus its duration and fades in over 1000:
            // with max 10000 and outro 2000, position 8500 gives alpha 1 - (9000 - 8500)/1000 =
            // 0.5.
            if (currentPosition < maxPosition - outroSection.getDuration()) { // not in displaying region
                outroView.setVisibility(GONE);
            } else if (currentPosition < maxPosition - outroSection.getDuration() + 1000) {// outro in fade in
                outroView.setVisibility(VISIBLE);
                outroView.setAlpha(1.0f - (maxPosition - outroSection.getDuration() + 1000 - currentPosition) * 1.0f / 1000);
            } else {// outro in constant
                outroView.setAlpha(1.0f);
                outroView.setVisibility(VISIBLE);
            }
            outroView.setPlayState(outroSection.isPlaying());
        } else { //hide outro
            outroView.setVisibility(GONE);
        }
    }

    public boolean hasTemplates() {
        return introOutroInfo != null && (introOutroInfo.introInfo != null || introOutroInfo.outroInfo != null);
    }

    /**
     * Forwarded to both template views by bind.
     */
    public static enum DisplayMode {
        EDITABLE,
        READ_ONLY
    }
}
