/*
 * Edits the background music and volume of the video held in the VideoBean passed to newInstance,
 * previewing each change on the CutActivity's CropController before it is saved. The volume bar
 * writes straight to the controller. Picking a file goes through PickerActivity, onActivityResult,
 * importMusicFile and an AudioCropTask dialog, whose onAudioSelected callback installs the cropped
 * track. Pending choices live in audioBean and the controller, and only the confirm button copies
 * them into the VideoBean; close restores the controller from the VideoBean. Both outcomes are
 * reported to the host through CropHostCallback.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.AudioCutterBean;
import com.dravelor.videoglitch.edit.bean.VideoBean;
import com.dravelor.videoglitch.picker.PickerActivity;

import java.io.File;

public class MusicFragment extends BaseSwipeFragment implements AudioCropTask.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private VideoBean videoBean;

    private TextView addMusicText;
    private TextView volumePercentText;
    private SeekBar volumeBar;
    private View editMusicView;
    /**
     * Music chosen but not yet confirmed. It is compared by reference with the VideoBean's audio
     * to detect an unconfirmed change.
     */
    private AudioCutterBean audioBean;
    private CropController editor;
    private CropHostCallback listener;
    /**
     * At most one crop dialog is kept. startAudioCrop releases the previous one, and onPause or
     * onDestroy release the current one.
     */
    private AudioCropTask audioTask;

    public static MusicFragment newInstance(VideoBean videoBean) {

        Bundle args = new Bundle();
        args.putParcelable("YP7SrxvM",  videoBean);
        MusicFragment fragment = new MusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when detached or when the activity is finishing, so callers must check the
     * result. The host is cast to CutActivity, so this fragment only works inside that activity.
     */
    private CropController getEditor() {
        if (getActivity() == null) {
            return null;
        }
        final CutActivity activity = (CutActivity) getActivity();
        if (activity.isFinishing()) {
            return null;
        }
        return activity.getVideoPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CropHostCallback) {
            listener = (CropHostCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_music, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoBean = getArguments().getParcelable("YP7SrxvM");
        // initViews must run first because initData and updateMusicView use the views it looks up.
        initViews();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is only paused here so it can resume. It is released here only when the
        // activity itself is finishing; otherwise onDestroy releases it.
        if (audioTask != null) {
            audioTask.pause();
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            if (audioTask != null) {
                audioTask.release();
                audioTask = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioTask != null) {
            audioTask.release();
            audioTask = null;
        }
    }

    private void initData() {
        // A volume of 0..1 becomes progress 0..100, so 0.75 gives 75; the cast truncates, so 0.999
        // gives 99. editor is still null at this point, so onProgressChanged stops at its first
        // check.
        volumeBar.setProgress((int) (videoBean.getVolume() * 100));
        audioBean = videoBean.getAudio();
        updateMusicView();
        editor = getEditor();
    }

    private void initViews() {
        rootView.findViewById(R.id.close_iv).setOnClickListener(this);
        rootView.findViewById(R.id.confirm_iv).setOnClickListener(this);
        rootView.findViewById(R.id.add_music).setOnClickListener(this);
        editMusicView = rootView.findViewById(R.id.edit_music);
        editMusicView.setOnClickListener(this);
        addMusicText = (TextView) rootView.findViewById(R.id.add_music_text);
        volumePercentText = (TextView) rootView.findViewById(R.id.volume_percent);
        volumeBar = (SeekBar) rootView.findViewById(R.id.volumeSeekBar);
        volumeBar.setOnSeekBarChangeListener(this);
    }

    public void revertChanges() {
        // While the crop dialog is open, close is ignored entirely and the host is not notified.
        if (audioTask != null && audioTask.isShowing()) {
            return;
        }
        if (videoBean.getVolume() != editor.getVolume()) {
            // Setting the progress fires onProgressChanged, which pushes the saved volume back
            // into the editor.
            volumeBar.setProgress((int) (videoBean.getVolume() * 100));
        }
        // This is a reference comparison, so any newly selected or cropped track counts as a
        // change, and the saved track is put back into the editor.
        if (audioBean != videoBean.getAudio()) {
            audioBean = videoBean.getAudio();
            editor.setAudio(audioBean);
            updateMusicView();
        }
        if (listener != null) {
            listener.onEditCanceled("FragmentMusicType");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                revertChanges();
                break;
            case R.id.confirm_iv:
                // Confirm takes the volume from the editor rather than from the bar, together with
                // the pending track, so a later close reverts to these values.
                videoBean.setVolume(editor.getVolume());
                videoBean.setAudio(audioBean);
                if (listener != null) {
                    listener.onEditConfirmed("FragmentMusicType");
                }
                break;
            case R.id.add_music:
                openMusicPicker();
                break;
            case R.id.edit_music:
                // Editing needs a track; updateMusicView hides edit_music when there is none.
                if (audioBean != null) {
                    startAudioCrop(audioBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used by openMusicPicker. The path of the returned Uri is
            // used as a file path.
            case 41427:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    importMusicFile(data.getData().getPath());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (editor == null) {
            return;
        }
        // Zero shows the off string. Any other value, such as 40, shows "40%" and sets the volume
        // to 0.4.
        if (progress == 0) {
            volumePercentText.setText(R.string.off);
        } else  {
            volumePercentText.setText(progress + "%");
        }
        editor.setVolume(progress / 100f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called by AudioCropTask when cropping finishes. The track becomes pending only here, not
     * when the file is picked.
     */
    @Override
    public void onAudioSelected(AudioCutterBean project) {
        if (editor == null) {
            return;
        }
        audioBean = project;
        updateMusicView();
        editor.setAudio(project);
        editor.restart();
    }

    private void updateMusicView() {
        // With no track, the row offers to add music and hides the edit button. Otherwise it shows
        // the file title from FileUtils and the edit button.
        if (audioBean == null) {
            addMusicText.setText(R.string.add_music);
            addMusicText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_add_music, 0, 0, 0);
            editMusicView.setVisibility(View.GONE);
        } else {
            addMusicText.setText(FileUtils.getFileTitle(audioBean.getTitle()));
            addMusicText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_music, 0, 0, 0);
            editMusicView.setVisibility(View.VISIBLE);
        }
    }

    private void openMusicPicker() {
        Analytics.logEvent("CutPage", "MusicImport");
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("YilIilI", 3);
        startActivityForResult(intent, 41427);
    }

    private void startAudioCrop(AudioCutterBean project) {
        if (editor == null || project == null) {
            return;
        }
        // Preview is paused while the dialog is shown, and the crop is bounded by the video's
        // duration.
        editor.setPaused(true);
        if (audioTask != null) {
            audioTask.release();
        }
        audioTask = new AudioCropTask((CutActivity) getActivity(),
                videoBean.getVideo().getDuration(),
                project.getPath(), this);
        audioTask.show();
    }

    private void importMusicFile(String path) {
        // A missing file is dropped silently. An existing one is wrapped in a new AudioCutterBean
        // and goes straight to the crop dialog rather than into audioBean.
        if (!new File(path).exists()) {
            return;
        }
        AudioCutterBean project = new AudioCutterBean(path);
        startAudioCrop(project);
    }
}
