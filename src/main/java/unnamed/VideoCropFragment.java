/*
 * Lets the user pick a crop frame over the video player, using a ratio list, a draggable
 * CropSelection drawn by a CropVideoTouchBase overlay, and play, restart, cancel and confirm
 * buttons. The host calls attachCropView to lay the overlay over the player view and place the
 * selection on the saved crop. onPageShown then registers as the player controller's listener and
 * applies its ratio. Picking a ratio recenters the selection through setCropRatio. Confirm stores
 * the selection in the VideoBean and on the player as a 0..1 rect in the video's orientation, and
 * cancel restores the earlier ratio and rect.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.edit.crop.video.CropSelection;
import com.dravelor.recorder.audio.videoeditor.edit.crop.video.CropVideoTouchBase;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.edit.bean.VideoBean;

/**
 * Crop video fragment
 */

public class VideoCropFragment extends BaseSwipeFragment implements RatioAdapter.RatioListener, View.OnClickListener, CropActionListener {

    /**
     * Arguments key under which newInstance stores the VideoBean and onViewCreated reads it back.
     */
    private static final String VIDEO_BEAN_KEY = "YP7SrxvM";

    private View rootView;
    private RelativeLayout cropContainer;

    private AppCompatImageView playPauseView;
    private AppCompatImageView restartView;

    /**
     * Last accepted selection in overlay pixels (0..viewWidth, 0..viewHeight). applyCropBounds and
     * confirmCrop write it, and cancelCrop restores it.
     */
    private RectF cropRect = new RectF(0, 0, 0, 0);

    /**
     * Ratio terms last passed to setCropRatio, where 0:0 means free cropping; applyCropBounds
     * reuses them for the drag flags.
     */
    private int ratioWidth;
    private int ratioHeight;
    private Context context;
    private CropVideoTouchBase cropView;
    /**
     * Video size from CutActivity, filled by resetCropBounds or lazily by ensureViewSize; every
     * pixel-to-fraction conversion divides by these.
     */
    private int viewWidth;
    private int viewHeight;
    private VideoBean videoBean;
    /**
     * Ratio index taken from the bean when editing starts; applyRotation gives it back to the
     * player on cancel or confirm.
     */
    private int ratioIndex;
    private RatioAdapter ratioAdapter;
    private int rotation;
    private CropController cropController;
    /**
     * True while this fragment is registered on cropController; onDestroyView resets it so the
     * next show registers again.
     */
    private boolean cropAttached;
    private CropHostCallback hostCallback;

    public VideoCropFragment() {


    }

    public static VideoCropFragment newInstance(VideoBean videoBean) {
        Bundle args = new Bundle();
        args.putParcelable(VIDEO_BEAN_KEY, videoBean);
        VideoCropFragment fragment = new VideoCropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null before onAttach or while the activity is finishing; otherwise it casts the host
     * to CutActivity and returns its video player.
     */
    private CropController getCropController() {
        if (context == null) {
            return null;
        }

        CutActivity activity = (CutActivity) context;
        if (activity.isFinishing()) {
            return null;
        }
        return activity.getVideoPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Hosts that do not implement CropHostCallback leave this null, and cancel and confirm
        // then skip the notification.
        if (context instanceof CropHostCallback) {
            hostCallback = (CropHostCallback) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_crop, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry the bean, as newInstance sets up, because the later methods
        // expect it to be non-null.
        videoBean = getArguments().getParcelable(VIDEO_BEAN_KEY);
        initViews();
        loadRotation();
    }

    private void loadRotation() {
        // Keeps the bean's rotation, though resetCropBounds later sets the field to zero.
        int degrees = videoBean.getRotation();
        rotation = degrees;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // The controller is looked up lazily and then kept; if the activity cannot supply it yet,
        // the next show tries again.
        if (cropController == null) {
            cropController = getCropController();
        }
        if (cropController == null) {
            return;
        }
        // Registering once per view lifetime avoids duplicate callbacks, and the controller's
        // current ratio is applied right away. That path touches cropView, so attachCropView must
        // have run first.
        if (!cropAttached) {
            cropController.addListener(this);
            cropAttached = true;
            onRatioSelected(cropController.getRatioIndex());
        }
    }

    private void applyRatioBounds(int width, int height) {
        if (!isFragmentAlive()) {
            return;
        }
        setCropRatio(width, height);
    }

    private void initViews() {
        rootView.findViewById(R.id.close_iv).setOnClickListener(this);
        rootView.findViewById(R.id.confirm_iv).setOnClickListener(this);
        playPauseView = (AppCompatImageView) rootView.findViewById(R.id.playOrPause);
        restartView = (AppCompatImageView) rootView.findViewById(R.id.restart);
        RecyclerView ratioLayout = (RecyclerView) rootView.findViewById(R.id.ratioLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioLayout.setLayoutManager(layoutManager);
        ratioLayout.setAdapter(ratioAdapter = new RatioAdapter(this));
        playPauseView.setOnClickListener(this);
        restartView.setOnClickListener(this);
    }

    /**
     * applyRotation puts the player back on the ratio remembered when editing began. If the list
     * selection differs from the bean's saved index, the list and the overlay move back to it.
     * That ratio reset recenters the selection, so the saved cropRect is written over it
     * afterwards, then scaled to 0..1, rotated to the video's orientation and sent to the player.
     */
    public void cancelCrop() {
//        取消时恢复原始数据
        applyRotation();
//        尝试恢复originRatioIndex和originRect
        if (ratioAdapter != null) {
            int selectedPosition = ratioAdapter.getSelectedPosition();
            int originRatioIndex = videoBean.getRatioIndex();
            if (originRatioIndex != selectedPosition) {
                ratioAdapter.setSelectedPosition(originRatioIndex);
                ratioAdapter.notifyDataSetChanged();
                onRatioSelected(originRatioIndex);
            }
        }
        if (cropView != null) {
            cropView.setVisibility(View.GONE);
        }
        if (hostCallback != null) {
            hostCallback.onEditCancel("FragmentCropType");
        }
        if (cropView != null) {
            if (cropView.selections.isEmpty()) {
                return;
            }
            CropSelection selection = cropView.selections.get(0);
            if (selection == null) {
                return;
            }
            selection.setImageRect(cropRect);
            RectF imageRect = selection.getImageRect();
            if (imageRect == null) {
                return;
            }
            cropView.invalidate();

            // Dividing by the overlay size turns pixels into 0..1 fractions before rotateRect maps
            // them to the video's own orientation.
            applyCropRect(rotateRect(new RectF(imageRect.left / viewWidth, imageRect.top / viewHeight,
                    imageRect.right / viewWidth, imageRect.bottom / viewHeight)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv: {
                cancelCrop();
            }
            break;
            case R.id.confirm_iv: {
                confirmCrop();
            }
            break;
            case R.id.playOrPause: {
                togglePlayPause();
            }
            break;
            case R.id.restart: {
                restartPlayback();
            }
            break;
        }
    }


    /**
     * Runs when the overlay is attached. It remembers the bean's applied ratio index for
     * applyRotation, then sets the player to the first ratio entry and passes a null crop rect
     * while editing goes on.
     */
    private void applyDefaultRatio() {
        if (videoBean == null) {
            return;
        }
        if (!isFragmentAlive()) {
            return;
        }
        EditTabController playerController = ((CutActivity) getActivity()).getPlayerController();
        if (playerController == null) {
            return;
        }
        ratioIndex = videoBean.getAppliedRatioIndex();
        playerController.setRatio(CropRatios.ratios[0]);
        playerController.refresh();
        applyCropRect(null);
    }

    /**
     * Gives the player back the remembered ratioIndex and reloads rotation from the bean. Cancel
     * and confirm both call it first, which replaces the first-entry ratio set by
     * applyDefaultRatio.
     */
    private void applyRotation() {
        if (!isFragmentAlive()) {
            return;
        }
        if (videoBean == null) {
            return;
        }
        EditTabController playerController = ((CutActivity) getActivity()).getPlayerController();

        if (playerController == null) {
            return;
        }
        playerController.setRatio(CropRatios.ratios[ratioIndex]);
        playerController.refresh();
        rotation = videoBean.getRotation();
    }

    /**
     * Saves the chosen ratio position in the bean, notifies the host, hides the overlay and then
     * stores the selection.
     */
    private void confirmCrop() {
//        确认时保存原始数据
        applyRotation();
        if (ratioAdapter != null) {
            videoBean.setRatioIndex(ratioAdapter.getSelectedPosition());
        }
        if (hostCallback != null) {
            hostCallback.onEditConfirm("FragmentCropType");
        }
        if (cropView != null) {
            cropView.setVisibility(View.GONE);
            if (cropView.selections.isEmpty()) {
                return;
            }
            CropSelection selection = cropView.selections.get(0);
            if (selection == null) {
                return;
            }
            final RectF rectF = selection.getImageRect();
            if (rectF == null) {
                return;
            }
//            保存新的cropRect
            cropRect.set(rectF.left, rectF.top, rectF.right, rectF.bottom);
            // The same 0..1 rotated rect goes to the player and to the bean, and resetCropBounds
            // reads it back on the next attach.
            RectF rotatedRect = rotateRect(new RectF(rectF.left / viewWidth, rectF.top / viewHeight,
                    rectF.right / viewWidth, rectF.bottom / viewHeight));
            applyCropRect(rotatedRect);
            videoBean.setCropRect(rotatedRect);
        }
    }

    /**
     * Takes a 0..1 rect in video orientation, or null as applyDefaultRatio passes; it does nothing
     * once the fragment is gone.
     */
    private void applyCropRect(final RectF rectF) {
        if (!isFragmentAlive()) {
            return;
        }
        ((CutActivity) getActivity()).getPlayerController().setCropRect(rectF);
    }

    private void restartPlayback() {
        if (cropController != null) {
            cropController.restart();
        }
    }

    private void togglePlayPause() {
        if (cropController != null) {
            cropController.togglePlay();
        }
    }

    @Override
    public void onRatioSelected(int ratioIndex) {
        // An index outside CropRatios.ratios throws here.
        CropRatio cropRatio = CropRatios.ratios[ratioIndex];
        int widthRatio = cropRatio.width;
        int heightRatio = cropRatio.height;
        // Index 0 is sent as 0:0 whatever its table entry holds, and setCropRatio treats 0:0 as
        // the full frame with single-axis dragging.
        if (ratioIndex == 0) {
            widthRatio = 0;
            heightRatio = 0;
        }
        applyRatioBounds(widthRatio, heightRatio);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The controller calls this once onPageShown has registered the fragment; the null check
        // covers calls before initViews.
        if (playPauseView == null) {
            return;
        }
        if (playing) {
            playPauseView.setImageResource(R.drawable.ic_edit_pause);
        } else {
            playPauseView.setImageResource(R.drawable.ic_edit_play);
        }
    }

    /**
     * The order matters: applyDefaultRatio first records the ratio to restore. The overlay is
     * created only once per view, sized with the player view's layout params and given an initial
     * free selection. Every call then places the selection on the bean's saved crop before showing
     * it.
     */
    public void attachCropView(RelativeLayout container, GLSurfaceView playerView) {
        applyDefaultRatio();
        cropContainer = container;
        if (cropView == null) {
            ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
            cropView = new CropVideoTouchBase(context);
            container.addView(cropView, layoutParams);
            setCropRatio(0, 0);
        }
        resetCropBounds();

        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a 0..1 rect from overlay orientation back to the video's orientation by undoing the
     * bean's rotation with (360 - rotation) % 360, so a rotation of 90 takes the 270 branch.
     * Example at 270: (0.1, 0.2, 0.5, 0.6) becomes left 1 - 0.6 = 0.4, top 0.1, right 1 - 0.2 =
     * 0.8, bottom 0.5. A result of 0 returns the same object.
     */
    private RectF rotateRect(RectF rectF) {
        int degrees = (360 - videoBean.getRotation()) % 360;
        if (degrees == 0) {
            return rectF;
        }
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        // Quarter turns use the activity's initial size. Each coordinate is scaled by a size and
        // divided by that same size at the end, so the result stays in 0..1.
        if (degrees == 270 || degrees == 90) {
            CutActivity activity = (CutActivity) getActivity();
            viewWidth = activity.getInitialWidth();
            viewHeight = activity.getInitialHeight();
        }
        // These defaults cover the whole frame, so a degree value that matches no branch, such as
        // a negative one, returns (0, 0, 1, 1).
        float left = 0;
        float top = 0;
        float right = viewWidth;
        float bottom = viewHeight;
        float oldLeft = rectF.left;
        float oldTop = rectF.top;
        float oldRight = rectF.right;
        float oldBottom = rectF.bottom;
        if (degrees == 270) {
            left = (1.0f - oldBottom) * viewWidth;
            top = oldLeft * viewHeight;
            right = (1.0f - oldTop) * viewWidth;
            bottom = oldRight * viewHeight;
        }
        if (degrees == 180) {
            left = (1.0f - oldRight) * viewWidth;
            top = (1.0f - oldBottom) * viewHeight;
            right = (1.0f - oldLeft) * viewWidth;
            bottom = (1.0f - oldTop) * viewHeight;
        }
        if (degrees == 90) {
            left = oldTop * viewWidth;
            top = (1.0f - oldRight) * viewHeight;
            right = oldBottom * viewWidth;
            bottom = (1.0f - oldLeft) * viewHeight;
        }
        return new RectF(left / viewWidth, top / viewHeight, right / viewWidth, bottom / viewHeight);

    }

    /**
     * Inverse of rotateRect: it maps the bean's saved 0..1 crop, or (0, 0, 1, 1) when none is
     * saved, into overlay pixels by turning it by the bean's rotation. Example with rotation 90,
     * saved (0.4, 0.1, 0.8, 0.5) and a 1080x1920 video: left 0.1 x 1080 = 108, top (1 - 0.8) x
     * 1920 = 384, right 0.5 x 1080 = 540, bottom (1 - 0.4) x 1920 = 1152. That is the (0.1, 0.2,
     * 0.5, 0.6) rect rotateRect started from.
     */
    private void resetCropBounds() {
        // Because rotation is zeroed, degrees equals the bean's rotation itself, and the overlay
        // size is refreshed from the activity on every call.
        rotation = 0;
        int degrees = (videoBean.getRotation() - rotation);
        CutActivity activity = (CutActivity) getActivity();
        viewWidth =  activity.getVideoWidth();
        viewHeight = activity.getVideoHeight();
        float left = 0;
        float top = 0;
        float right = viewWidth;
        float bottom = viewHeight;
        RectF cropRect = videoBean.getCropRect();
        float oldLeft = 0.0f;
        float oldTop = 0.0f;
        float oldRight = 1.0f;
        float oldBottom = 1.0f;
        if (cropRect != null) {
            oldLeft = cropRect.left;
            oldTop = cropRect.top;
            oldRight = cropRect.right;
            oldBottom = cropRect.bottom;
        }
        // A rotation that is negative or not a multiple of 90 matches no branch and keeps the full
        // overlay rect.
        degrees = degrees % 360;
        if (degrees == 270) {
            left = (1.0f - oldBottom) * viewWidth;
            top = oldLeft * viewHeight;
            right = (1.0f - oldTop) * viewWidth;
            bottom = oldRight * viewHeight;
        }
        if (degrees == 180) {
            left = (1.0f - oldRight) * viewWidth;
            top = (1.0f - oldBottom) * viewHeight;
            right = (1.0f - oldLeft) * viewWidth;
            bottom = (1.0f - oldTop) * viewHeight;
        }
        if (degrees == 90) {
            left = oldTop * viewWidth;
            top = (1.0f - oldRight) * viewHeight;
            right = oldBottom * viewWidth;
            bottom = (1.0f - oldLeft) * viewHeight;
        }
        if (degrees == 0) {
            left = oldLeft * viewWidth;
            top = oldTop * viewHeight;
            right = oldRight * viewWidth;
            bottom = oldBottom * viewHeight;
        }
        applyCropBounds(left, top, right, bottom);
    }

    /**
     * Puts the given pixel rect on the overlay's first selection, creating one when the list is
     * empty; the drag flags come from the ratio last set by setCropRatio. The rect is also copied
     * into cropRect so that cancel can restore it.
     */
    private void applyCropBounds(float left, float top, float right, float bottom) {
        CropSelection selection;
        if (cropView.selections.isEmpty()) {
            selection = new CropSelection(cropView);
        } else {
            selection = cropView.selections.get(0);
        }

        int maxWidth = viewWidth;
        int maxHeight = viewHeight;
        Rect imageRect = new Rect(0, 0, maxWidth, maxHeight);
        RectF cropRect = new RectF(left, top, right, bottom);
        Matrix matrix = new Matrix();
        selection.setSingleAxisDrag(ratioWidth == 0 && ratioHeight == 0);
        selection.setup(matrix, imageRect, cropRect, false, ratioWidth != 0 && ratioHeight != 0);
        selection.setSelected(true);
        cropView.setSelection(selection);
        this.cropRect.set(cropRect.left, cropRect.top,
                cropRect.right, cropRect.bottom);
    }

    /**
     * Builds the largest selection of the given ratio that fits the overlay and centers it, using
     * integer math. Example on 1080x1920 with 16:9: the height 1080 x 9 / 16 = 607 fits, so the
     * rect is 1080 x 607 at y = (1920 - 607) / 2 = 656. With 9:16, the width 1920 x 9 / 16 = 1080
     * fits and the rect fills the overlay.
     */
    public void setCropRatio(int ratioWidth, int ratioHeight) {
        // cropView must already exist; the size is fetched first in case no earlier call has set
        // it.
        ensureViewSize();
        CropSelection selection;
        if (cropView.selections.isEmpty()) {
            selection = new CropSelection(cropView);
        } else {
            selection = cropView.selections.get(0);
        }
//        reset image rect
        int maxWidth = viewWidth;
        int maxHeight = viewHeight;
        Rect imageRect = new Rect(0, 0, maxWidth, maxHeight);
        int cropWidth = Math.min(maxWidth, maxHeight);
        int cropHeight = cropWidth;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        // A single zero term gives a centered square of the shorter side; 0:0 is widened further
        // below to the full overlay.
        if (this.ratioWidth == 0 || this.ratioHeight == 0) {
            cropHeight = cropWidth;
        } else {
            if (this.ratioWidth > this.ratioHeight) {
                cropHeight = maxWidth * this.ratioHeight / this.ratioWidth;
                if (cropHeight > maxHeight) {
                    cropWidth = maxHeight * this.ratioWidth / this.ratioHeight;
                    cropHeight = maxHeight;
                } else {
                    cropWidth = maxWidth;
                }
            } else {
                cropWidth = maxHeight * this.ratioWidth / this.ratioHeight;
                if (cropWidth > maxWidth) {
                    cropHeight = maxWidth * this.ratioHeight / this.ratioWidth;
                    cropWidth = maxWidth;
                } else {
                    cropHeight = maxHeight;
                }
            }
        }

        // -1:-1 also means the full overlay, yet it still counts as fixed for the last setup flag,
        // while only 0:0 turns on single-axis dragging.
        if ((this.ratioWidth == -1 &&
                this.ratioHeight == -1) ||
                (this.ratioWidth == 0 &&
                        this.ratioHeight == 0)) {
            cropWidth = maxWidth;
            cropHeight = maxHeight;
        }

        // Forces a square for 1:1 by taking the shorter of the two sides computed above.
        if (this.ratioWidth == 1 &&
                this.ratioHeight == 1) {
            cropWidth = Math.min(cropHeight, cropWidth);
            cropHeight = cropWidth;
        }

        // Centers the rect, and an odd leftover loses half a pixel to integer division.
        int x = (maxWidth - cropWidth) / 2;
        int y = (maxHeight - cropHeight) / 2;
        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
        Matrix matrix = new Matrix();
        selection.setSingleAxisDrag(this.ratioWidth == 0 && this.ratioHeight == 0);
        selection.setup(matrix, imageRect, cropRect, false, this.ratioWidth != 0 && this.ratioHeight != 0);
        selection.setSelected(true);
        cropView.setSelection(selection);
    }

    /**
     * Fills the size from the activity only while it is not yet positive; with no activity, or a
     * finishing one, the size stays as it was, possibly 0.
     */
    private void ensureViewSize() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            if (getActivity() == null) {
                return;
            }
            CutActivity activity = (CutActivity) getActivity();
            if (activity.isFinishing()) {
                return;
            }
            viewWidth = activity.getVideoWidth();
            viewHeight = activity.getVideoHeight();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting these lets the next view register again in onPageShown and build a fresh
        // overlay in attachCropView; the controller itself is kept and reused.
        cropAttached = false;
        if (cropController != null) {
            cropController.removeListener(this);
        }
        if (cropContainer != null && cropView != null) {
            // A removal failure is printed rather than thrown, so the teardown goes on.
            try {
                cropContainer.removeView(cropView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.cropView = null;
    }


}
