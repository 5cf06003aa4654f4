/*
 * Hosts the trim step inside a CutActivity. It reads a CutInfo from its arguments, hands the
 * activity's cut seek bar and player to a TrimController and reports the outcome to the host.
 * startPosition and endPosition start as the CutInfo range and can be overwritten through the
 * setters. Closing pushes those positions back into the controller as boundaries, resets the seek
 * bar to the CutInfo fractions and reports a cancel. Confirming hides the edit UI and reports an
 * apply.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.widget.VideoCutSeekBar;

public class VideoTrimFragment extends BaseSwipeFragment implements View.OnClickListener {
    private CutInfo cutInfo;
    private int startPosition;
    private int endPosition;

    private Context context;

    private View rootView;


    private ImageView closeButton;
    private ImageView confirmButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private VideoCutSeekBar cutSeekBar;

    private TrimController cutController;
    private CropController editorController;
    private CropHostCallback hostListener;

    public static VideoTrimFragment newInstance(CutInfo video, PlaybackControl controller) {
        Bundle args = new Bundle();
        // This key must match the one read in onViewCreated.
        args.putParcelable("KEY_VIDEO_TRIM_BEAN", video);
        VideoTrimFragment fragment = new VideoTrimFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public VideoTrimFragment() {
    }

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

    public void seekTo(long timeMs) {
        if (cutController != null) {
            cutController.seekTo(timeMs);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof CropHostCallback) {
            hostListener = (CropHostCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_trim, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cutInfo = getArguments().getParcelable("KEY_VIDEO_TRIM_BEAN");
        // The CutInfo range is the default; setStartPosition and setEndPosition can replace it
        // before applyTrim reads it.
        endPosition = cutInfo.getEndMs();
        startPosition = cutInfo.getStartMs();

        initViews();
        // Must run after initViews, because the controller is built from the views found there.
        setUpTrim();
    }

    private void setUpTrim() {
        bindEditorController();
    }

    /**
     * Without a player no TrimController is created, so seekTo and the boundary updates in
     * applyTrim do nothing.
     */
    private void bindEditorController() {
        editorController = findEditorController();
        if (editorController == null) {
            return;
        }
        ((CutActivity) context).initCutBar(cutSeekBar);
        // The activity prepares the seek bar before the TrimController takes it over.
        cutController = new TrimController(cutInfo, cutSeekBar, editorController, startTimeView, endTimeView, durationView, 0);
    }

    private void initViews() {
        closeButton = rootView.findViewById(R.id.close_iv);
        confirmButton = rootView.findViewById(R.id.confirm_iv);
        startTimeView = rootView.findViewById(R.id.startTime);
        endTimeView = rootView.findViewById(R.id.endTime);
        durationView = rootView.findViewById(R.id.currentDuration);
        cutSeekBar = rootView.findViewById(R.id.cutSeekBar);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Passes the start to setBoundary with true and the end with false. The seek bar takes
     * fractions of the total duration: start 2000, end 8000 and total 10000 give 0.2 and 0.8.
     */
    public void applyTrim() {
        if (editorController != null) {
            editorController.setEditVisible(false);
        }
        if (cutController != null) {
            cutController.setBoundary(true, startPosition);
            cutController.setBoundary(false, endPosition);
        }
        // The float cast keeps this division fractional rather than whole-number.
        cutSeekBar.setRightProgress(((float) cutInfo.getEndMs()) / cutInfo.getTotalDurationMs());
        cutSeekBar.setLeftProgress(((float) cutInfo.getStartMs()) / cutInfo.getTotalDurationMs());
        if (hostListener != null) {
            // Closing reports a cancel under FragmentTrimType, the same tag that confirm reports
            // as applied.
            hostListener.onFragmentCancelled("FragmentTrimType");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                applyTrim();
                break;
            case R.id.confirm_iv:
                // Confirm leaves the controller boundaries unchanged and only hides the edit UI
                // before reporting the apply.
                if (editorController != null) {
                    editorController.setEditVisible(false);
                }
                if (hostListener != null) {
                    hostListener.onFragmentApplied("FragmentTrimType");
                }
                break;
        }
    }
}
