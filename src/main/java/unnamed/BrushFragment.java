/*
 * Brush panel for the photo editor: eight colour circles, a size seek bar, an undo button and
 * close/confirm buttons. Colour and width choices go to the current BrushTool from BrushManager
 * and to the host's CircleBrushSize preview. That preview and the DoodleView come from casting the
 * context to PhotoEditActivity. Those lookups are skipped once isFragmentAlive() is false.
 * onAttach must store the context before onViewCreated runs initViews, which needs it for colours.
 * initSelectedColor must come after initViews, because the colour fields are null until then.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.PhotoEditActivity;
import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;
import com.dravelor.recorder.audio.videoeditor.edit.brush.DoodleView;
import com.dravelor.recorder.audio.videoeditor.widget.CircleBrushSize;
import com.dravelor.recorder.audio.videoeditor.widget.ColorCircle;

public class BrushFragment extends BaseSwipeFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  private View rootView;
  private Context context;
  /**
   * Stays null when the host does not implement FragmentNavigator, and then close and confirm only
   * reset the brush.
   */
  private FragmentNavigator callbacks;

  private ImageView closeIv;
  private ImageView confirmIv;
  private RelativeLayout colorPickRl;
  private RelativeLayout colorCircleBgRl;
  private TextView sizeTv;
  private View doneIv;
  private SeekBar progressSb;
  private ColorCircle color1;
  private ColorCircle color2;
  private ColorCircle color3;
  private ColorCircle color4;
  private ColorCircle color5;
  private ColorCircle color6;
  private ColorCircle color7;
  private ColorCircle color8;

  /**
   * selectColor compares these by reference; mLastColorCircle holds the circle that is deselected
   * on the next change.
   */
  private ColorCircle mSelectColorCircle;
  private ColorCircle mLastColorCircle;

  private ImageView undoIv;

  public static BrushFragment newInstance() {
    Bundle args = new Bundle();
    BrushFragment fragment = new BrushFragment();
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
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_image_brush, container, false);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews();

    initSelectedColor();
  }

  /**
   * Only records color3 as the selected circle; it neither highlights it nor sends its colour to
   * the brush.
   */
  private void initSelectedColor() {
    mSelectColorCircle = color3;
    mLastColorCircle = mSelectColorCircle;
  }

  /**
   * Returns early before initViews has run. setProgress fires onProgressChanged when the value
   * changes, so the preview and brush width follow; the preview is then set to progress 12.
   */
  public void setBrushProgress(int progress) {
    if (progressSb == null) return;
    progressSb.setProgress(progress);
    updateBrushSize(12);
  }

  /**
   * Every lookup casts without a null check, so each id must exist in fragment_image_brush. The
   * fragment itself handles the clicks of all buttons and circles and the seek bar events.
   */
  private void initViews() {
    closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
    confirmIv = (ImageView) rootView.findViewById(R.id.confirm_iv);
    colorPickRl = (RelativeLayout) rootView.findViewById(R.id.color_pick);
    colorCircleBgRl = (RelativeLayout) rootView.findViewById(R.id.color_circle_bg);
    sizeTv = (TextView) rootView.findViewById(R.id.size);
    doneIv = rootView.findViewById(R.id.done_iv);
    progressSb = (SeekBar) rootView.findViewById(R.id.progress);
    color1 = (ColorCircle) rootView.findViewById(R.id.color1);
    color2 = (ColorCircle) rootView.findViewById(R.id.color2);
    color3 = (ColorCircle) rootView.findViewById(R.id.color3);
    color4 = (ColorCircle) rootView.findViewById(R.id.color4);
    color5 = (ColorCircle) rootView.findViewById(R.id.color5);
    color6 = (ColorCircle) rootView.findViewById(R.id.color6);
    color7 = (ColorCircle) rootView.findViewById(R.id.color7);
    color8 = (ColorCircle) rootView.findViewById(R.id.color8);
    undoIv = (ImageView) rootView.findViewById(R.id.undo_iv);

    // Customize UI ToolColor
    colorCircleBgRl.setBackgroundColor(context.getResources().getColor(galmenix.android.R.drawable.abc_list_selector_background_transition_holo_dark));
    sizeTv.setTextColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color1.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color2.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color3.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color4.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color5.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color6.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color7.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    color8.setOutSideColor(context.getResources().getColor(galmenix.android.R.drawable.msc_ic_icon_default));
    doneIv.setVisibility(View.GONE);

    progressSb.setOnSeekBarChangeListener(this);
    closeIv.setOnClickListener(this);
    confirmIv.setOnClickListener(this);
    color1.setOnClickListener(this);
    color2.setOnClickListener(this);
    color3.setOnClickListener(this);
    color4.setOnClickListener(this);
    color5.setOnClickListener(this);
    color6.setOnClickListener(this);
    color7.setOnClickListener(this);
    color8.setOnClickListener(this);
    undoIv.setOnClickListener(this);
  }

  /**
   * Runs each time the panel is shown, so the undo state reflects strokes drawn while it was
   * hidden.
   */
  @Override
  public void onPageShown() {
    super.onPageShown();

    // Refreshes undo availability on each onPageShown(), because strokes may have changed since the panel
    // was last shown.
    updateUndoButton();
  }

  /**
   * A non-null current tool from EditToolManager is cast to BrushTool, so it must be one. With no
   * tool, undo is shown greyed out and cannot be clicked.
   */
  public void updateUndoButton() {
    boolean bVisible = false;
    if (EditToolManager.getInstance().getCurrentTool() != null)
      bVisible = ((BrushTool) EditToolManager.getInstance().getCurrentTool()).hasStrokes();
    if (bVisible) {
      undoIv.setImageResource(R.drawable.ic_edit_undo);
      undoIv.setClickable(true);
      undoIv.setEnabled(true);
    } else {
      undoIv.setImageResource(R.drawable.ic_edit_undo_unclick);
      undoIv.setClickable(false);
      undoIv.setEnabled(false);
    }
  }

  /**
   * Both header buttons first reset the brush through confirmBrush, then notify the navigator
   * under the tag FragmentBrushType.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.confirm_iv:
        confirmBrush();
        if (callbacks != null) {
          callbacks.onFragmentCancelled("FragmentBrushType");
        }
        break;

      case R.id.close_iv:
        confirmBrush();
        if (callbacks != null) {
          callbacks.onFragmentApplied("FragmentBrushType");
        }
        break;

      case R.id.color1:
        selectColor(color1);
        break;

      case R.id.color2:
        selectColor(color2);
        break;

      case R.id.color3:
        selectColor(color3);
        break;

      case R.id.color4:
        selectColor(color4);
        break;

      case R.id.color5:
        selectColor(color5);
        break;

      case R.id.color6:
        selectColor(color6);
        break;

      case R.id.color7:
        selectColor(color7);
        break;

      case R.id.color8:
        selectColor(color8);
        break;

      // hasBrushStroke() redraws the doodle view, then the undo button is recomputed from the
      // current tool.
      case R.id.undo_iv:
        hasBrushStroke();

        updateUndoButton();
        break;

      default:
        break;
    }
  }

  /**
   * Restores the defaults: colour circle 3 and progress 12. The colour step does nothing if circle
   * 3 is already selected.
   */
  private void confirmBrush() {
    selectColor(color3);
    setBrushProgress(12);
  }

  /**
   * Null once the fragment is not alive, so every caller must check the result before use.
   */
  private CircleBrushSize getBrushSizeView() {
    if (!isFragmentAlive()) return null;
    return ((PhotoEditActivity) context).getBrushSizeView();
  }

  /**
   * True only when the brush has strokes and a stroke index other than -1. The doodle view is
   * redrawn even when there is no current brush.
   */
  public boolean hasBrushStroke() {
    boolean change = false;
    BrushTool tool = BrushManager.getCurrentBrush();
    if (tool != null) {
      if (tool.hasStrokes() && tool.getStrokeIndex() != -1) {
        change = true;
      }
    }
    invalidateDoodle();
    return change;
  }

  /**
   * Returns false and drops the width when BrushManager has no current brush.
   */
  private boolean setBrushWidth(float val) {
    BrushTool tool = BrushManager.getCurrentBrush();
    if (tool != null) {
      tool.setStrokeWidth(val);
      return true;
    }
    return false;
  }

  /**
   * Same rule as setBrushWidth: without a current brush the colour is dropped and false is
   * returned.
   */
  public boolean setBrushColor(int val) {
    BrushTool tool = BrushManager.getCurrentBrush();
    if (tool != null) {
      tool.setColor(val);
      return true;
    }
    return false;
  }

  /**
   * Skipped when not alive, because the cast to PhotoEditActivity needs a live host.
   */
  private void invalidateDoodle() {
    if (!isFragmentAlive()) return;
    DoodleView doodleView = ((PhotoEditActivity) context).getDoodleView();
    if (doodleView != null) {
      doodleView.invalidate();
    }
  }

  /**
   * Example: with circle 3 selected, tapping circle 5 deselects 3, selects 5, and sends circle 5's
   * colour to both the size preview and the brush. Tapping the selected circle again returns at
   * once.
   */
  private void selectColor(ColorCircle colorCircle) {
    if (mSelectColorCircle == colorCircle) {
      return;
    }
    mLastColorCircle = mSelectColorCircle;
    mSelectColorCircle = colorCircle;

    mLastColorCircle.setIsSelected(false);
    mSelectColorCircle.setIsSelected(true);

    CircleBrushSize brushSizeView = getBrushSizeView();
    if (brushSizeView != null) {
      brushSizeView.setInternalColor(mSelectColorCircle.getColor());
    }
    setBrushColor(mSelectColorCircle.getColor());
  }

  /**
   * The preview turns progress into a size. That size is cut to an int, so 7.8 becomes 7, then
   * passed to DimensionUtils.dpToPx for the brush width. Without a preview view the width is not
   * changed.
   */
  private void updateBrushSize(int progress) {
    CircleBrushSize brushSizeView = getBrushSizeView();
    if (brushSizeView == null) return;

    brushSizeView.setCurrentProgress(progress);
    setBrushWidth((float) DimensionUtils.dpToPx(context, (int) brushSizeView.getCurrentSize()));
  }

  /**
   * Also fires for programmatic setProgress calls, because fromUser is ignored.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    updateBrushSize(progress);
  }

  /**
   * The size preview is visible only while the user drags the seek bar.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    CircleBrushSize brushSizeView = getBrushSizeView();
    if (brushSizeView == null) return;

    brushSizeView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    CircleBrushSize brushSizeView = getBrushSizeView();
    if (brushSizeView == null) return;

    brushSizeView.setVisibility(View.GONE);
  }
}
