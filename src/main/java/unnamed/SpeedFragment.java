/*
 * Adjusts the playback speed of the edited video with a seek bar, writing each change to both the
 * VideoBean and the CutActivity's CropController. The last confirmed bar position is kept in the
 * activity through setFragmentIndex and getFragmentIndex, so it outlives this fragment's views.
 * Confirm stores currentProgress there, and close moves the bar back to it. The Context kept from
 * onAttach is cast to CutActivity for all of these calls.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;

public class SpeedFragment extends BaseSwipeFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private VideoBean videoBean;
    private ImageView closeButton;
    private ImageView confirmButton;
    private SeekBar speedBar;
    private Context context;
    /**
     * Progress 50 is normal speed: (50 + 50) / 100 = 1.0x.
     */
    private int defaultProgress = 50;
    private int currentProgress;
    /**
     * Kept per fragment instance, so recreating the view of the same instance shows the confirmed
     * position instead of resetting to the default.
     */
    private boolean speedBarInitialized;
    private CropController editor;
    private CropHostCallback listener;

    public static SpeedFragment newInstance(VideoBean videoBean) {

        Bundle args = new Bundle();
        args.putParcelable("KEY_VIDEO_SPEED_BEAN", videoBean);
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null before onAttach or when the activity is finishing. onProgressChanged ignores
     * the bar until this has been assigned.
     */
    private CropController getEditor() {
        if (context == null) {
            return null;
        }
        final CutActivity activity = (CutActivity) context;
        if (activity.isFinishing()) {
            return null;
        }
        return activity.getVideoPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof CropHostCallback) {
            listener = (CropHostCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_speed, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoBean = getArguments().getParcelable("KEY_VIDEO_SPEED_BEAN");
        // initViews must come first because initSpeedBar uses speedBar.
        initViews();
        initSpeedBar();
    }

    private void initSpeedBar() {
        // A max of 150 gives 0.5x to 2.0x. The first time the view is created, the confirmed index is
        // reset to the default; later the bar shows the confirmed index.
        speedBar.setMax(150);
        if (!speedBarInitialized) {
            currentProgress = defaultProgress;
            ((CutActivity) context).setFragmentIndex(currentProgress);
            speedBarInitialized = true;
        } else {
            currentProgress = ((CutActivity) context).getFragmentIndex();
        }
        // This setProgress runs before editor is assigned, so the listener returns early and the
        // restore does not change the preview.
        speedBar.setProgress(currentProgress);
        editor = getEditor();
    }

    private void initViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.close_iv);
        confirmButton = (ImageView) rootView.findViewById(R.id.confirm_iv);
        speedBar = (SeekBar) rootView.findViewById(R.id.speed_bar);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        speedBar.setOnSeekBarChangeListener(this);
    }

    public void revertSpeed() {
        // Moving the bar fires onProgressChanged, which writes the confirmed speed back to the
        // VideoBean and the editor.
        speedBar.setProgress(((CutActivity) context).getFragmentIndex());
        if (listener != null) {
            listener.onEditCanceled("FragmentSpeedType");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                revertSpeed();
                break;
            case R.id.confirm_iv:
                ((CutActivity) context).setFragmentIndex(currentProgress);
                if (listener != null) {
                    listener.onEditConfirmed("FragmentSpeedType");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (editor == null) return;
        currentProgress = progress;
        // progress 0..150 maps to speed 0.5x..2.0x
        float speed = (float) (progress + 50) / 100;
        videoBean.setSpeed(speed);
        editor.setSpeed(speed);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
