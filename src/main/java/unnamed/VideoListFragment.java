/*
 * Shows the list of recorded videos on the main screen and drives the activity's record button and
 * timer. MediaPicker loads the list asynchronously into a VideoListAdapter that lives as long as
 * the fragment instance. Reloads come from SaveManager callbacks and from EventBus ToggleState
 * events. Recording state and file length arrive as EventBus events on the main thread and update
 * the button icon and elapsed-time text. Clicks either open the record page or send a stop action
 * to one of two recorder services, and the registrations made while building the view are undone
 * in onDestroyView.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.activities.StartRecordActivity;
import com.dravelor.recorder.audio.videoeditor.ad.AdListener2;
import com.dravelor.recorder.audio.videoeditor.ad.OutputListAd;
import com.dravelor.recorder.audio.videoeditor.ad.OutputListFactory;
import com.dravelor.recorder.audio.videoeditor.ad.PromoAdHelper;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.recorder.audio.videoeditor.picker.MediaFileInfo;
import com.dravelor.recorder.audio.videoeditor.picker.MediaItem;
import com.dravelor.recorder.audio.videoeditor.picker.MediaPicker;
import com.dravelor.recorder.audio.videoeditor.recorder.basicmode.BasicScreenRecordService;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;
import com.dravelor.videoglitch.edit.save.SaveManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListFragment extends BaseSwipeFragment implements View.OnClickListener,
        AdListener2<OutputListAd>, MediaPicker.MediaPickerListener,
        SaveManager.SaveListener {

    private Context context;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private RecyclerView recyclerView;
    private View selectAllLayout;

    private ImageView recordButton;
    private TextView recordTimeText;
    /**
     * Wall-clock time of the last click on the start path. Stops within one second of it are
     * refused unless the length limit has been exceeded.
     */
    private long lastRecordClickTime;

    private TextView selectCountText;
    private TextView selectPercentText;
    private AppCompatCheckBox checkAllBox;
    private RecordingState recordingState;

    public boolean isEmpty() {
        return empty;
    }

    /**
     * True until hideEmptyView shows a non-empty list, and reset to true in onDestroyView;
     * showEmptyView does not set it.
     */
    private boolean empty;

    private View loadingBar;
    private View emptyLayout;
    /**
     * Holds the requested type while a RECORD_AUDIO request is pending, and -1 otherwise.
     */
    private int pendingRecordType;
    /**
     * Created in the constructor, so the adapter and its data survive view recreation; initViews
     * reattaches the views.
     */
    public VideoListAdapter adapter;
    /**
     * elapsedRealtime of the last accepted file-length event, used to limit timer updates to one
     * per 100 ms.
     */
    private long lastFileLengthUpdate = 0;

    /**
     * Latest recorded length, seeded from FloatingService.recordedFileLength and replaced by each
     * accepted LongHolder event. It is divided by 1000 for display as seconds.
     */
    private LongHolder fileLengthState;

    public VideoListAdapter getAdapter() {
        return adapter;
    }

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    public VideoListFragment() {
        recordingState = new RecordingState(false, false);

        fileLengthState = new LongHolder(FloatingService.recordedFileLength);

        adapter = new VideoListAdapter();
        empty = true;
        pendingRecordType = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter.setMode(true, (byte) 1);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    private void initData() {
        loadVideoList();
    }

    private void initViews() {
        // The host must be MainActivity. The adapter attaches to it, and the record button and
        // time text are the activity's views, not this layout's.
        adapter.attach((MainActivity) getActivity(), layoutManager);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        selectAllLayout = rootView.findViewById(R.id.select_all_rl);
        selectCountText = (TextView) rootView.findViewById(R.id.title_select_count);
        selectPercentText = (TextView) rootView.findViewById(R.id.title_select_percent);
        checkAllBox = (AppCompatCheckBox) rootView.findViewById(R.id.check_all);

        loadingBar = rootView.findViewById(R.id.loading_bar);
        recordButton = ((MainActivity) getActivity()).getRecordButton();
        recordTimeText = ((MainActivity) getActivity()).getRecordTimeText();

        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration dividerDecoration = new DividerDecoration(context,
                1, layoutManager);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);

        // The select-all row carries its checkbox as its tag and sends its clicks to the adapter.
        // The adapter also receives the title and checkbox views so it can update the counts.
        selectAllLayout.setTag(checkAllBox);
        selectAllLayout.setOnClickListener(adapter);

        recordButton.setOnClickListener(this);
        SaveManager.getInstance().addListener(this);
        adapter.bindSelectViews(selectCountText, selectPercentText, checkAllBox, selectAllLayout);

        // For users who are not ad-free, a ready ad from the factory is used at once and cleared
        // from it. Otherwise a random promo view fills the slot until onAdReady delivers an ad.
        if (!BillingManager.getInstance().getPurchaseInfo().isAdFree()) {
            OutputListFactory.getInstance().addListener(this);
            OutputListAd ad = OutputListFactory.getInstance().releaseExpiredAd();
            if (ad != null && ad.isReady()) {
                adapter.adView = ad.getAdView();
                OutputListFactory.getInstance().clearAd(ad);
            }
            if (adapter.adView == null) {
                adapter.adView = PromoAdHelper.getRandomPromo(MyApplication.getAppContext(), R.layout.output_list_ad);
            }
        }
    }

    public void loadVideoList() {
        // Without storage permission nothing loads. While the adapter shows a detail view, the
        // list is also left alone. The result arrives in onMediaPicked.
        if (!PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (!adapter.isDetailShown()) {
            showLoading();
            MediaPicker.loadMedia(context.getApplicationContext(),
                    1, this);
        }
    }

    public void showLoading() {
        if (!isFragmentAlive()) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (!isFragmentAlive()) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The status query, data refresh and analytics run on a new background thread, so
        // MainActivity.refreshData is called off the main thread here.
        new Thread() {
            @Override
            public void run() {
                queryRecordStatus();
                ((MainActivity) context).refreshData();
                Analytics.logScreen("VideoListPage");
            }
        }.start();
        if (!BillingManager.getInstance().getPurchaseInfo().isAdFree()) {
            OutputListFactory.getInstance().load();
        } else if (adapter != null && adapter.adView != null) {
        }
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }

    private void queryRecordStatus() {
        try {
            // The stop and status actions go to BasicScreenRecordService in touch-indicator mode
            // and to ScreenRecorderService otherwise. Failures here are only printed.
            if (MyApplication.getInstance().isTouchIndicator()) {
                BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            } else {
                ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadVideoRecordList(ToggleState state) {
        // The reload is posted 500 ms later through a view, so it runs on the main thread after
        // the event. The event's contents are not read.
        selectAllLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).refreshData();
                loadVideoList();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingState(RecordingState recordingState) {
        this.recordingState = recordingState;
        if (recordButton != null) {
            recordButton.setImageResource(recordingState.isRecording() ?
                    R.drawable.ic_video_list_record_save :
                    R.drawable.ic_video_list_start_record
            );
        }
        if (recordTimeText != null) {
            if (recordingState.isRecording()) {
                recordTimeText.setVisibility(View.VISIBLE);
                // Elapsed seconds are the larger of the held length and
                // FloatingService.recordedFileLength, plus savedDuration, each divided by 1000
                // with truncation. For example, 65500 and 30000 give 65 + 30 = 95, shown as 01:35.
                recordTimeText.setText(DateUtils.formatElapsedTime(Math.max(fileLengthState.getValue(),
                        FloatingService.recordedFileLength
                ) / 1000 + FloatingService.savedDuration / 1000));
            } else {
                if (fileLengthState != null) {
                    // Clearing the held length keeps an old value from winning the Math.max when
                    // the next recording is displayed.
                    fileLengthState.setValue(0);
                }
                recordTimeText.setText(DateUtils.formatElapsedTime(0));
                recordTimeText.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateRecordingFileLength(LongHolder fileLengthState) {
        // Events that arrive less than 100 ms after the last accepted one are dropped. Dropped
        // events do not update fileLengthState either, so shouldStopRecording sees the last
        // accepted length.
        if (SystemClock.elapsedRealtime() - lastFileLengthUpdate < 100) {
            return;
        }
        this.fileLengthState = fileLengthState;
        recordTimeText.setText(DateUtils.formatElapsedTime(Math.max(this.fileLengthState.getValue(),
                FloatingService.recordedFileLength
        ) / 1000 + FloatingService.savedDuration / 1000));
        lastFileLengthUpdate = SystemClock.elapsedRealtime();
    }

    /**
     * Equivalent to timeValid || recordSizeInvalid. Stopping is allowed more than one second after
     * the last start click, or at any time once the recorded length exceeds
     * FloatingService.maxRecordLength. For example, a tap 600 ms after starting with a length
     * under the limit returns false.
     */
    private boolean shouldStopRecording() {
        boolean timeValid = System.currentTimeMillis() - lastRecordClickTime > 1000L;
        boolean recordSizeInvalid = Math.max(fileLengthState.getValue(), FloatingService
                .recordedFileLength) > FloatingService.maxRecordLength;
        return timeValid && !recordSizeInvalid || recordSizeInvalid;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_record_iv) {
            if (ClickUtils.isFastClick(R.id.start_record_iv)) {
                return;
            }
            if (recordingState == null) {
                return;
            }

            // While the application's running flag is set, a tap can only stop recording. If
            // recording is on and more than a second has passed, the flag is cleared and the stop
            // action sent; otherwise the tap is ignored.
            if (MyApplication.getInstance().isRunning()) {
                if (System.currentTimeMillis() - lastRecordClickTime > 1000L && recordingState.isRecording()) {
                    MyApplication.getInstance().setRunning(false);
                    stopRecording();
                    Analytics.logEvent("VideoListPage", "Record");
                }
                return;
            }

            // Stops when recording is on and shouldStopRecording allows it. Every other case tries
            // to open the record page and restarts the one-second window.
            if (recordingState.isRecording()
                    && shouldStopRecording()) {
                stopRecording();
            } else {
                // The page opens here only when RECORD_AUDIO is already granted. When it is not
                // granted and no request is made, checkRecordAudioPermission opens the page
                // itself.
                if (checkRecordAudioPermission(1)) {
                    openRecordPage();
                }
                lastRecordClickTime = System.currentTimeMillis();
            }
            Analytics.logEvent("VideoListPage", "Record");
        }
    }

    private void openRecordPage() {
        if (context == null) return;
        StartRecordActivity.launch(context, 1);
    }

    private void stopRecording() {
        if (context == null || recordTimeText == null) {
            return;
        }

        recordTimeText.setText("00:00");
        recordTimeText.setVisibility(View.GONE);

        if (MyApplication.getInstance().isTouchIndicator()) {
            BasicScreenRecordService.sendServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        } else {
            ScreenRecorderService.startServiceAction(context, "com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
        }
    }

    private boolean checkRecordAudioPermission(int recordType) {
        pendingRecordType = -1;
        boolean granted = PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.RECORD_AUDIO);
        if (!granted) {
            // A request is made only when the preference key is absent or the system asks for a
            // rationale. Otherwise the record page opens without the permission. Both cases return
            // false.
            if (!PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("firstRequestPRecordAudio")
                    || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                pendingRecordType = recordType;
                requestPermissions(PermissionUtils.RECORD_AUDIO_PERMISSIONS, 4);
            } else {
                openRecordPage();
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (context == null) {
            return;
        }
        // Storing the key makes later denials skip the request in checkRecordAudioPermission. The
        // record page then opens whatever the grant results are.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit().putInt("firstRequestPRecordAudio", 1).apply();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            PermissionUtils.allGranted(grantResults);
        }
        openRecordPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SaveManager.getInstance().removeListener(this);
        // Clearing emptyLayout makes showEmptyView inflate the stub again from the next view.
        // onCreateView registers this fragment with EventBus again.
        empty = true;
        rootView = null;
        emptyLayout = null;
        OutputListFactory.getInstance().removeListener(this);
        adapter.adView = null;
        EventBus.getDefault().unregister(this);
    }

    private void hideEmptyView() {
        empty = false;
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (rootView == null) {
            return;
        }
        if (!isFragmentAlive()) {
            return;
        }
        if (emptyLayout == null) {
            // A ViewStub replaces itself when inflated, so a second lookup of the stub id returns
            // null. That is why the inflated layout is cached in emptyLayout.
            emptyLayout = ((ViewStub) rootView.findViewById(R.id.stub_empty_layout)).inflate()
                    .findViewById(R.id.empty_layout);
        }
        if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMediaPicked(List<MediaItem> items) {
        hideLoading();
        // A dead fragment, a missing adapter or an empty result all clear the list, refresh the
        // options menu and show the empty view. showEmptyView itself does nothing once the view is
        // gone.
        if (!isFragmentAlive() || adapter == null || items == null || items.isEmpty()) {
            if (adapter != null) {
                adapter.setData(new ArrayList<MediaFileInfo>());
            }
            ((MainActivity) context).invalidateOptionsMenu();
            showEmptyView();
            return;
        }
        // An open detail view is closed, or otherwise the selection is cleared, before the data is
        // replaced. Only the first MediaItem's files are shown.
        if (adapter.isDetailShown()) {
            adapter.showDetail((MediaFileInfo) null);
        } else {
            adapter.clearSelection();
        }
        adapter.setData(items.get(0).files);
        hideEmptyView();
    }

    @Override
    public void onAdReady(OutputListAd ad) {
        if (!isFragmentAlive()) {
            return;
        }
        if (BillingManager.getInstance().getPurchaseInfo().isAdFree()) {
            return;
        }
        // The current slot view, which may be a promo, is released before it is replaced, and a
        // null ad leaves the slot empty. The ad is then cleared from the factory, as in initViews.
        PromoAdHelper.releaseView(adapter.adView);
        adapter.adView = ad != null ? ad.getAdView() : null;
        adapter.notifyDataSetChanged();
        OutputListFactory.getInstance().clearAd(ad);
    }

    @Override
    public void onSaveStarted(SaveManager.SaveTask task) {

    }

    @Override
    public void onSaveFinished(SaveManager.SaveTask task) {

    }

    @Override
    public void onSaveStateChanged(SaveManager.SaveTask task, boolean fileSave, int position) {
        // Reloads only for saves that wrote a file and only while the fragment is alive; the other
        // save callbacks do nothing.
        if (fileSave && isFragmentAlive()) {
            loadVideoList();
        }
    }

    @Override
    public void onSaveFailed(SaveManager.SaveTask task) {

    }
}
