/*
 * Crop ratio panel offering a free rectangle or a 1:1 square, each shown as a CropRectRangeView
 * with a label whose colour marks the selection. A tap on the other option re-highlights both
 * pairs. If that differs from selectedRatio, the tap reports the new RECT_ constant through
 * FragmentCallback.onFlip and stores it. Close notifies the navigator and then calls
 * applyRatioSelection, which moves the highlight to pendingRatio. That ratio is kept in step only
 * by confirm. The host supplies both the navigator and the crop callback through onAttach.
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
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropRectRangeView;
import com.dravelor.recorder.audio.videoeditor.edit.crop.FragmentCallback;

public class CropFragment extends BaseSwipeFragment implements View.OnClickListener {

  /**
   * Values sent to FragmentCallback.onFlip and stored in selectedRatio and pendingRatio.
   */
  public static final int RECT_FREE = 1;
  public static final int RECT_1_1 = 2;

  private View rootView;
  private Context context;
  private FragmentNavigator callbacks;
  /**
   * Null when the host does not implement FragmentCallback; ratio taps then change only the
   * highlight.
   */
  private FragmentCallback cropListener;

  private ImageView closeIv;
  private ImageView confirmIv;
  private View rectFreeRl;
  private View rect1Rl;
  private CropRectRangeView RectFreeView;
  private CropRectRangeView Rect1View;
  private TextView freeTv;
  private TextView oneTv;

  /**
   * selectedRatio is the last ratio reported through onFlip. pendingRatio starts equal to it and
   * changes only on confirm.
   */
  private int selectedRatio = RECT_FREE;
  private int pendingRatio = selectedRatio;

  public static CropFragment newInstance() {
    Bundle args = new Bundle();
    CropFragment fragment = new CropFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

    if (context instanceof FragmentNavigator) {
      callbacks = (FragmentNavigator) context;
    }

    if (context instanceof FragmentCallback) {
      cropListener = (FragmentCallback) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_image_crop, container, false);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews();
    setupListeners();
  }

  private void initViews() {
    closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
    confirmIv = (ImageView) rootView.findViewById(R.id.confirm_iv);
    rectFreeRl = rootView.findViewById(R.id.rect_free_rl);
    rect1Rl = rootView.findViewById(R.id.rect_1_rl);
    RectFreeView = (CropRectRangeView) rootView.findViewById(R.id.rect_free);
    Rect1View = (CropRectRangeView) rootView.findViewById(R.id.rect_1);
    freeTv = (TextView) rootView.findViewById(R.id.free_tv);
    oneTv = (TextView) rootView.findViewById(R.id.one_tv);

    closeIv.setOnClickListener(this);
    confirmIv.setOnClickListener(this);
    rectFreeRl.setOnClickListener(this);
    rect1Rl.setOnClickListener(this);
  }

  /**
   * Example: start free, tap 1:1, and selectedRatio becomes RECT_1_1 while pendingRatio stays
   * RECT_FREE. Close then re-highlights the free views and sets selectedRatio back to RECT_FREE
   * without calling onFlip.
   */
  private void applyRatioSelection() {
    if (pendingRatio != selectedRatio) {
      if (pendingRatio == RECT_FREE) {
        RectFreeView.setIsSelected(true);
        Rect1View.setIsSelected(false);
        freeTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.btn_radio_on_mtrl));
        oneTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
      } else {
        RectFreeView.setIsSelected(false);
        Rect1View.setIsSelected(true);
        freeTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
        oneTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.btn_radio_on_mtrl));
      }
    }
    selectedRatio = pendingRatio;
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.confirm_iv:
        // Syncing here makes a later close keep the current highlight instead of reverting it.
        pendingRatio = selectedRatio;
        if (callbacks != null) {
          callbacks.onFragmentCancelled("FragmentCropType");
        }
        break;

      case R.id.close_iv:
        if (callbacks != null) {
          callbacks.onFragmentApplied("FragmentCropType");
        }

        // Runs after the navigator is told, so the highlight changes after the host has reacted.
        applyRatioSelection();
        break;

      case R.id.rect_free_rl:
        // The first check skips taps on an already highlighted option. The second skips onFlip
        // when the views were re-highlighted but the stored ratio already matches.
        if (RectFreeView.isSelected()) {
          return;
        }
        RectFreeView.setIsSelected(true);
        Rect1View.setIsSelected(false);
        freeTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.btn_radio_on_mtrl));
        oneTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
        if (selectedRatio == RECT_FREE) {
          return;
        }
        if (cropListener != null) {
          cropListener.onFlip(RECT_FREE);
        }
        selectedRatio = RECT_FREE;
        break;

      case R.id.rect_1_rl:
        if (Rect1View.isSelected()) {
          return;
        }
        RectFreeView.setIsSelected(false);
        Rect1View.setIsSelected(true);
        freeTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
        oneTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.btn_radio_on_mtrl));
        // Reached when applyRatioSelection left selectedRatio at RECT_1_1 but the free views are
        // highlighted.
        if (selectedRatio == RECT_1_1) {
          return;
        }
        if (cropListener != null) {
          cropListener.onFlip(RECT_1_1);
        }
        selectedRatio = RECT_1_1;
        break;

      default:
        break;
    }
  }

  private void setupListeners() {
  }
}
