/*
 * Lets the user choose an aspect ratio for the video from a horizontal list, applying each pick at
 * once to the CutActivity's EditTabController. The VideoBean keeps the confirmed ratio as an index
 * into CropRatios.RATIOS. Confirm copies the adapter's selected index into it. Close restores both
 * the list and the controller from it before notifying CropHostCallback.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;

public class RatioFragment extends BaseSwipeFragment implements RatioAdapter.RatioListener, View.OnClickListener {
    private RatioAdapter ratioAdapter;
    private View rootView;
    private EditTabController ratioController;
    private CropHostCallback listener;
    private VideoBean videoBean;

    public static RatioFragment newInstance(VideoBean videoBean) {

        Bundle args = new Bundle();
        args.putParcelable("YP7SrxvM", videoBean);
        RatioFragment fragment = new RatioFragment();
        fragment.setArguments(args);
        return fragment;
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
        rootView = inflater.inflate(R.layout.fragment_video_ratio, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoBean = getArguments().getParcelable("YP7SrxvM");
        initViews();
        bindEditor();
    }

    /**
     * Leaves ratioController null when detached or when the activity is finishing. In that case
     * selections change only the list, not the preview.
     */
    private void bindEditor() {
        if (getActivity() == null) {
            return;
        }
        final CutActivity activity = (CutActivity) getActivity();
        if (activity.isFinishing()) {
            return;
        }
        ratioController = activity.getPlayerController();
    }

    private void initViews() {
        rootView.findViewById(R.id.close_iv).setOnClickListener(this);
        rootView.findViewById(R.id.confirm_iv).setOnClickListener(this);
        RecyclerView ratioLayout = (RecyclerView) rootView.findViewById(R.id.ratioLayout);
        ratioLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter reports taps through onRatioSelected, since this fragment is its
        // RatioListener.
        ratioLayout.setAdapter(ratioAdapter = new RatioAdapter(this));
    }

    public void revertChanges() {
        // Acts only when the list's selection differs from the saved index. It then reselects the
        // saved entry, redraws the list and reapplies that ratio to the preview, so the controller
        // matches the VideoBean again.
        if (ratioAdapter != null && videoBean.getRatio() != ratioAdapter.getSelectedIndex()) {
            ratioAdapter.setSelectedIndex(videoBean.getRatio());
            ratioAdapter.notifyDataSetChanged();
            onRatioSelected(videoBean.getRatio());
        }
        if (listener != null) {
            listener.onEditCanceled("FragmentRatioType");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                revertChanges();
                break;
            case R.id.confirm_iv:
                if (ratioAdapter != null) {
                    videoBean.setRatio(ratioAdapter.getSelectedIndex());
                }
                if (listener != null) {
                    listener.onEditConfirmed("FragmentRatioType");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatioSelected(int ratio) {
        if (ratioController != null) {
            ratioController.setRatio(CropRatios.RATIOS[ratio]);
            ratioController.apply();
        }
    }
}
