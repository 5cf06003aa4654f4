/*
 * Hosts the text-overlay editing step inside a CutActivity. It fills a thumbnail strip with about
 * one item per second of the trimmed range and drives a TextTimelineController over three seek-bar
 * rows. Each time the page is shown, updateTextTimeline registers with the activity's player once,
 * then creates or resets the timeline and moves it to the player position measured from the trim
 * start. Scrolling the timeline pauses and seeks the player, and player callbacks update the play
 * button. Confirm and cancel both pause playback, store the current trim range as the new baseline
 * and report to the host.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.CusRecyclerView;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextEditAdapter;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextItemData;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.TextTimelineController;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.OverlayItem;
import com.dravelor.recorder.audio.videoeditor.edit.addtext.pg.TextEditManager;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class VideoTextFragment extends BaseSwipeFragment implements View.OnClickListener, TextTimelineController.TextCountListener, CropActionListener {
    private VideoBean videoBean;
    private Context context;

    private View rootView;

    private List<RecyclerView> seekBarContainers = new ArrayList<>();
    private CusRecyclerView topSeekBarContainer;
    private CusRecyclerView centerSeekBarContainer;
    private CusRecyclerView bottomSeekBarContainer;
    private AppCompatImageView playOrPauseButton;
    private AppCompatImageView restartButton;
    private RecyclerView thumbRecyclerView;
    private TextView totalStartTimeView;
    private TextView totalEndTimeView;
    private View addTextButton;

    private TextEditAdapter textAdapter;
    private TextTimelineController textTimelineController;

    /**
     * Trim start and end captured by recordVideoRange. hasVideoChanged compares the live trim info
     * against them to decide whether the timeline must be reset.
     */
    private long lastStartMs, lastEndMs;

    // 文字列表和索引
    private ArrayList<String> textList;
    private ArrayList<Integer> textIndexes;

    /**
     * Set when a timeline scroll begins and cleared once onScrolled has paused playback, so one
     * gesture pauses the player at most once.
     */
    private boolean scrolling;

    private CropHostCallback hostListener;

    /**
     * The three argument keys must match the ones read in onViewCreated, where the lists are
     * handed to TextEditAdapter.
     */
    public static VideoTextFragment newInstance(VideoBean videoBean, ArrayList<String> textList, ArrayList<Integer> textIndexes) {

        Bundle args = new Bundle();
        args.putParcelable("YP7SrxvM", videoBean);
        VideoTextFragment fragment = new VideoTextFragment();
        args.putStringArrayList("MAsrEyPR", textList);
        args.putIntegerArrayList("p2D6pWz4", textIndexes);
        fragment.setArguments(args);
        return fragment;
    }

    private CropController editorController;
    /**
     * Gates updateTextTimeline. It starts true and is cleared after the first run that finds a
     * player, so only setReady(true) lets a later page show run that work again.
     */
    private boolean ready = true;
    /**
     * Whether this fragment is registered as the player's listener. It is reset in onDestroyView
     * so that a re-created view registers again.
     */
    private boolean registered;

    /**
     * Returns null before onAttach or while the activity is finishing. The cast requires the host
     * to be a CutActivity.
     */
    private CropController findEditorController() {
        if (context == null) {
            return null;
        }
        CutActivity activity = (CutActivity) context;
        if (activity.isFinishing()) {
            return null;
        }
        return activity.getVideoPlayer();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public VideoTextFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // hostListener stays null when the host lacks CropHostCallback; confirm and cancel then
        // notify no one.
        if (context instanceof CropHostCallback) {
            hostListener = (CropHostCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_text, container, false);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Precondition: the fragment was built by newInstance, because the arguments are read here
        // without any fallback.
        videoBean = getArguments().getParcelable("YP7SrxvM");
        textList = getArguments().getStringArrayList("MAsrEyPR");
        textIndexes = getArguments().getIntegerArrayList("p2D6pWz4");

        initViews();
        // Records the initial trim range as the baseline that hasVideoChanged compares against.
        loadVideoInfo();
    }

    private void loadVideoInfo() {
        recordVideoRange();
    }

    private void initViews() {
        rootView.findViewById(R.id.close_iv).setOnClickListener(this);
        rootView.findViewById(R.id.confirm_iv).setOnClickListener(this);
        playOrPauseButton = rootView.findViewById(R.id.playOrPause);
        restartButton = rootView.findViewById(R.id.restart);
        topSeekBarContainer = rootView.findViewById(R.id.text_seek_bar_container_top);
        centerSeekBarContainer = rootView.findViewById(R.id.text_seek_bar_container_center);
        bottomSeekBarContainer = rootView.findViewById(R.id.text_seek_bar_container_bottom);
        // The list is cleared first so that a re-created view does not append a second set. The
        // controller receives the rows in bottom, center, top order.
        seekBarContainers.clear();
        seekBarContainers.add(bottomSeekBarContainer);
        seekBarContainers.add(centerSeekBarContainer);
        seekBarContainers.add(topSeekBarContainer);
        thumbRecyclerView = rootView.findViewById(R.id.video_thumb_recyclerview);
        totalStartTimeView = rootView.findViewById(R.id.total_start_time_tv);
        totalEndTimeView = rootView.findViewById(R.id.total_end_time_tv);
        addTextButton = rootView.findViewById(R.id.add_text_iv);

        thumbRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        textAdapter = new TextEditAdapter(context, textList, textIndexes);
        // The item count works out to durationMs / 1000, one per second, and half of that, at
        // least 3, is visible. For example, 12000 ms gives 12 items with 6 visible, while 2000 ms
        // gives 2, halved to 1 and raised to 3.
        int itemCount = (int) ((videoBean.getTrimInfo().getDurationMs() * 1.0f / 6000 * 6.0f));
        textAdapter.setVisibleCount(Math.max(3, itemCount / 2));
        textAdapter.setStartMs(videoBean.getTrimInfo().getStartMs());
        thumbRecyclerView.setAdapter(textAdapter);

        playOrPauseButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
    }

    /**
     * Runs on every onPageShown. It returns early when not ready, when trim info is missing or
     * when no player exists; in the last case ready stays true, so the next show retries.
     */
    private void updateTextTimeline() {
        if (!ready || videoBean == null || videoBean.getTrimInfo() == null) {
            return;
        }
        if (textAdapter != null) {
            textAdapter.setStartMs(videoBean.getTrimInfo().getStartMs());
        }
        editorController = findEditorController();
        if (editorController == null) {
            return;
        }
        // Registers once per view and syncs the play button with the player's current state.
        if (!registered) {
            editorController.addListener(this);
            registered = true;
            setPlaying(editorController.isPlaying());
        }

        long currentPositionMs = editorController.getCurrentPosition();
        // A zero or negative position falls back to the trim start, so the offset computed below
        // becomes 0.
        if (currentPositionMs <= 0) {
            currentPositionMs = videoBean.getTrimInfo().getStartMs();
        }
        // Cleared only after a player was found, so the timeline work below runs once until
        // setReady(true) is called.
        ready = false;
        // The first run builds the timeline over the current views, shares it with the activity's
        // text editor and seeks to the offset from the trim start. For example, position 3500 with
        // start 2000 seeks to 1500.
        if (textTimelineController == null) {
            textTimelineController = new TextTimelineController(context, thumbRecyclerView, totalStartTimeView, totalEndTimeView, addTextButton,
                    videoBean.getTrimInfo().getDurationMs(), this, seekBarContainers);
            TextEditManager textEditor = ((CutActivity) context).getTextEditor();
            if (textEditor != null) {
                textEditor.setTimelineController(textTimelineController);
            }
            textTimelineController.seekTo(currentPositionMs - videoBean.getTrimInfo().getStartMs());
        } else {
            // Progress is read before any reset, so updateProgress receives the value from before
            // the reset.
            float seekBarProgress = textTimelineController.getProgress();
            // When the trim range differs from the stored baseline, the thumbnail items are
            // dropped and the timeline is reset to the new video at the current offset.
            if (hasVideoChanged()) {
                textAdapter.getItems().clear();
                textAdapter.notifyDataSetChanged();
                textTimelineController.reset(videoBean, currentPositionMs - videoBean.getTrimInfo().getStartMs());
            }
            // An offset at or past the trimmed duration takes the end branch. For example, start
            // 2000, duration 5000 and position 7500 give offset 5500, so progress is updated with
            // the end flag and the start label shows the full duration.
            if (currentPositionMs - videoBean.getTrimInfo().getStartMs() >= videoBean.getTrimInfo().getDurationMs()) {
                textTimelineController.updateProgress(currentPositionMs - videoBean.getTrimInfo().getStartMs(), seekBarProgress, true);
                totalStartTimeView.setText(LocaleUtils.formatTime(videoBean.getTrimInfo().getDurationMs(), true));
            } else {
                textTimelineController.updateProgress(currentPositionMs - videoBean.getTrimInfo().getStartMs(), seekBarProgress, false);
            }
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        updateTextTimeline();
    }

    /**
     * Stores the current trim start and end as the baseline for hasVideoChanged; runs on view
     * creation, confirm and cancel.
     */
    private void recordVideoRange() {
        if (videoBean == null) {
            return;
        }
        lastStartMs = videoBean.getTrimInfo().getStartMs();
        lastEndMs = videoBean.getTrimInfo().getEndMs();
    }

    private boolean hasVideoChanged() {
        if (videoBean == null) {
            return false;
        }
        return lastStartMs != videoBean.getTrimInfo().getStartMs() || lastEndMs != videoBean.getTrimInfo().getEndMs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                cancelEdit();
                break;
            case R.id.confirm_iv:
                confirmEdit();
                break;
            case R.id.playOrPause:
                togglePlayPause();
                break;
            case R.id.restart:
                restartPlayback();
                break;
        }
    }

    /**
     * Like togglePlayPause, this does nothing until updateTextTimeline has found a player.
     */
    private void restartPlayback() {
        if (editorController != null) {
            editorController.restart();
        }
    }

    private void togglePlayPause() {
        if (editorController != null) {
            editorController.togglePlayback();
        }
    }

    /**
     * Pauses the player, makes the current trim range the new baseline and finishes timeline
     * editing, then reports FragmentTextType as applied. cancelEdit runs the same steps but
     * reports a cancel.
     */
    private void confirmEdit() {
        if (editorController != null) {
            editorController.setPlaying(false);
        }
        recordVideoRange();
        if (textTimelineController != null) {
            textTimelineController.finishEditing();
        }
        if (hostListener != null) {
            hostListener.onFragmentApplied("FragmentTextType");
        }
    }

    public void cancelEdit() {
        if (editorController != null) {
            editorController.setPlaying(false);
        }
        recordVideoRange();
        if (textTimelineController != null) {
            textTimelineController.finishEditing();
        }
        if (hostListener != null) {
            hostListener.onFragmentCancelled("FragmentTextType");
        }
    }

    /**
     * Only items whose tag is a TextItemData select an entry on the timeline; any other item is
     * ignored.
     */
    public void onTextSelected(OverlayItem textItem) {
        if (textTimelineController == null || textItem == null || !(textItem.getTag() instanceof TextItemData)) {
            return;
        }
        textTimelineController.selectItem((TextItemData) textItem.getTag());
    }

    @Override
    public void setTextCount(int count) {
        if (!isFragmentAlive()) {
            return;
        }
        textAdapter.setSelectedIndex(0);
        for (int i = 0; i < count; i++) {
            textAdapter.getItems().add(null);
        }
        textAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStart(RecyclerView recyclerView, int i, boolean isScrollingLeft) {
        scrolling = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy, long timeMs, boolean isScrollingLeft, boolean isStoppedLeft) {
        // Acts while the list is still moving, or when the callback reports that it stopped at the
        // left.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || isStoppedLeft) {
            // Pauses playback on the first movement of a scroll gesture. Clearing scrolling keeps
            // a later callback from toggling playback back on.
            if (editorController != null && scrolling && editorController.isPlaying()) {
                editorController.togglePlayback();
                scrolling = false;
            }
            // Seeks the player to the timeline offset plus the trim start; for example, timeMs
            // 1500 with start 2000 seeks to 3500.
            if (editorController != null && (isScrollingLeft || isStoppedLeft)) {
                editorController.seekTo((int) timeMs + videoBean.getTrimInfo().getStartMs(), false);
            }
        }
    }

    public void applyTextEdit(OverlayItem textItem) {
        if (textTimelineController != null) {
            textTimelineController.applyEdit(textItem);
        }
    }

    /**
     * Moves the timeline only while the player is playing, whereas seekPreview moves it regardless
     * of playback state.
     */
    public void seekTo(long timeMs) {
        if (textTimelineController == null || !editorController.isPlaying()) {
            return;
        }
        textTimelineController.seekTo(timeMs);
    }

    public void seekPreview(long timeMs) {
        if (textTimelineController == null) {
            return;
        }
        textTimelineController.seekTo(timeMs);
    }

    @Override
    public void setPlaying(boolean playing) {
        // Player callbacks can arrive before the view exists; with no button there is nothing to
        // update.
        if (playOrPauseButton == null) {
            return;
        }
        if (playing) {
            playOrPauseButton.setImageResource(R.drawable.ic_edit_pause);
        } else {
            playOrPauseButton.setImageResource(R.drawable.ic_edit_play);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the controller and the registration makes the next run of updateTextTimeline
        // rebuild the timeline and register again.
        registered = false;
        textTimelineController = null;
        if (editorController != null) {
            editorController.removeListener(this);
        }
    }
}
