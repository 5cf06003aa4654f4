/*
 * Hosts a photo editor that loads the image named by the intent's data URI into a crop view
 * through CropController, then lets the user switch between a crop panel and a brush panel, two
 * fragments sharing one container. initViews wires the views, builds the controller and finishes
 * at once if no crop result comes back, then sets up the fragments and records the image as recent
 * on a background thread. Entering a mode hides the top bar and tool row and shows the fragment
 * container; back or the fragment callbacks end the mode and restore the main layout. The next
 * button saves the current crop result, and onDestroy releases the controller and deletes the temp
 * file.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.ad.DummyActivity;
import com.dravelor.recorder.audio.videoeditor.ad.FullScreenAdManager;
import com.dravelor.recorder.audio.videoeditor.ad.OpenWithAdLauncher;
import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;
import com.dravelor.recorder.audio.videoeditor.edit.brush.DoodleView;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropBackListener;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropChangeListener2;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropController;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropImageView;
import com.dravelor.recorder.audio.videoeditor.edit.crop.CropResult;
import com.dravelor.recorder.audio.videoeditor.edit.crop.FragmentCallback;
import com.dravelor.recorder.audio.videoeditor.edit.crop.ImageViewTouchBase;
import com.dravelor.recorder.audio.videoeditor.widget.ActivityStack;
import com.dravelor.recorder.audio.videoeditor.widget.CircleBrushSize;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.BrushFragment;
import unnamed.BrushManager;
import unnamed.CropFragment;
import unnamed.EditToolManager;
import unnamed.FileDeleter;
import unnamed.FileUtils;
import unnamed.FragmentNavigator;
import unnamed.LocaleUtils;
import unnamed.MediaScanner;
import unnamed.RecordItem;
import unnamed.RecordRepository;
import unnamed.ReloadDataEvent;
import unnamed.StorageUtils;
import unnamed.ToastHelper;
import unnamed.UriUtils;

public class PhotoEditActivity extends MonitoredActivity implements View.OnClickListener, CropBackListener, FragmentCallback, CropChangeListener2, FragmentNavigator {

	/**
	 * Static, so it is shared across instances: set by the crop branch of onFragmentCancelled,
	 * read by onSaveSucceed for analytics, and cleared in onDestroy so a later editor does not
	 * inherit it.
	 */
	public static boolean cropEdited;

	private CropImageView cropImageView;
	private ImageView backButton;
	private TextView titleView;
	private TextView nextView;
	private RelativeLayout topBar;

	private CircleBrushSize brushSizeView;
	private RelativeLayout cropContainer;
	private DoodleView doodleView;

	private LinearLayout editLayout;
	private AppCompatCheckedTextView  brushButton;
	private AppCompatCheckedTextView  moreButton;
	private FrameLayout container;

	private CropFragment cropFragment;
	private BrushFragment brushFragment;

	private BrushTool brushTool;

	/**
	 * Set true the first time a fragment returns through onFragmentCancelled;
	 * setEditingMode(false) uses it to decide whether the next button is shown.
	 */
	private boolean isEditing;
	private CropController cropController;

	/**
	 * Stays null when the intent carries no URI or the controller yields no result, and initViews
	 * then finishes the activity.
	 */
	private CropResult cropResult;
	private boolean brushEdited;
	private Uri imageUri;
	private String imagePath;

	private AppCompatCheckedTextView  cropButton;

	/**
	 * Index 0 always holds the crop fragment and index 1 the brush fragment; showCropMode and
	 * showBrushMode depend on that order.
	 */
	private me.yokeyword.fragmentation.SupportFragment[] fragments = new me.yokeyword.fragmentation.SupportFragment[2];
	/**
	 * handleBack checks this to decide whether to commit a brush or a crop edit.
	 */
	private me.yokeyword.fragmentation.SupportFragment currentFragment;

	public DoodleView getDoodleView() {
		return doodleView;
	}

	public CircleBrushSize getBrushSizeView() {
		return brushSizeView;
	}

	/**
	 * Validates the file first and only shows an error toast when it is not valid; otherwise it
	 * launches with a file URI.
	 */
	public static void startFromPath(Context context, String path) {
		// Asks ActivityStack to remove any tracked PhotoEditActivity before a new one is started.
		ActivityStack.getInstance().removeActivity(PhotoEditActivity.class);
		if (FileUtils.isFileValid(path, false)) {
			Intent intent = new Intent(context, PhotoEditActivity.class);
			intent.setData(Uri.fromFile(new File(path)));
			intent.putExtra("aTSv8iGm", (byte) 1);

			// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
			// non-activity context, and that path goes through startActivitySafely.
			boolean isContextActivity = context instanceof Activity;
			if (!isContextActivity) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ActivityUtils.startActivitySafely(context, intent);
			} else context.startActivity(intent);
		} else ToastHelper.show(R.string.error_file_info);
	}

	/**
	 * Same launch as startFromPath, but the URI is passed through without any file check.
	 */
	public static void startFromUri(Context context, Uri uri) {
		ActivityStack.getInstance().removeActivity(PhotoEditActivity.class);
		Intent intent = new Intent(context, PhotoEditActivity.class);
		intent.setData(uri);
		intent.putExtra("aTSv8iGm", (byte) 1);

		boolean isContextActivity = context instanceof Activity;
		if (!isContextActivity) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityUtils.startActivitySafely(context, intent);
		} else context.startActivity(intent);
	}

	@Override
	void initData() {
		FullScreenAdManager.getInstance().load();
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_photo_edit;
	}

	@Override
	void initViews(Bundle savedInstanceState) {
		DummyActivity.launch(this, 0);
		// Status bar colour is only set on Android M and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ActivityUtils.setStatusBarColor(this, getResources().getColor(R.color.color_383838));
		}
		backButton = (ImageView) findViewById(R.id.back);
		titleView =  (TextView) findViewById(R.id.title);
		nextView =  (TextView) findViewById(R.id.next);
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		cropContainer = (RelativeLayout) findViewById(R.id.crop_container);
		cropImageView = (CropImageView) findViewById(R.id.result_image);
		brushSizeView = (CircleBrushSize) findViewById(R.id.brush_size);
		cropButton = (AppCompatCheckedTextView) findViewById(R.id.btn_crop);
		brushButton = (AppCompatCheckedTextView) findViewById(R.id.btn_brush);
		moreButton = (AppCompatCheckedTextView) findViewById(R.id.btn_more);
		editLayout = (LinearLayout) findViewById(R.id.edit_layout);
		container = (FrameLayout) findViewById(R.id.container);

		imageUri = getIntent().getData();
		// The resolved path is used only by addRecentPhoto.
		imagePath = UriUtils.resolvePath(this, imageUri);

		nextView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cropButton.setOnClickListener(this);
		brushButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// Bitmaps the crop view lets go of are recycled immediately and a garbage collection is
		// requested.
		cropImageView.setRecycler(new ImageViewTouchBase.Recycler() {

			@Override
			public void recycle(Bitmap b) {
				b.recycle();
				System.gc();
			}
		});

		initCropController();
		// Without a crop result there is nothing to edit, so the activity closes before fragments
		// are created.
		if (cropResult == null) {
			finish();
			return;
		}

		initFragments();
		addRecentPhoto();
	}

	private void addRecentPhoto() {
		if (!StorageUtils.isPathValid(imagePath)) {
			return;
		}
		// The repository lookup and insert run on a new thread instead of the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String fileName = FileUtils.getFileName(LocaleUtils.normalizePath(imagePath));
				RecordItem query = (RecordItem) RecordRepository.getInstance().findRecord(fileName, false);
				// Nothing is recorded when the lookup has an empty path or is already of type 1;
				// otherwise a type-1 item stamped with the current time is inserted and a
				// ReloadDataEvent is posted.
				if (TextUtils.isEmpty(query.getPath()) || query.getType() == 1) {
					return;
				}
				RecordItem recentRecordItem = new RecordItem(fileName, System.currentTimeMillis() + "", 1);
				RecordRepository.getInstance().insert(recentRecordItem);
				EventBus.getDefault().post(new ReloadDataEvent());
			}
		}.start();
	}

	/* 图片恢复状态时初始化Fragment */
	private void initFragments() {
		// Finding an existing CropFragment means the fragment manager restored both fragments
		// after recreation, so they are reused instead of being added twice.
		cropFragment = findFragment(CropFragment.class);
		if (cropFragment == null) {
			fragments[0] = CropFragment.newInstance();
			fragments[1] = BrushFragment.newInstance();
			cropFragment = (CropFragment) fragments[0];
			brushFragment = (BrushFragment) fragments[1];
			// Adds both fragments to the container with show position 0, so the crop panel is the
			// visible one.
			loadMultipleRootFragment(R.id.container, 0, fragments[0], fragments[1]);
		} else {
			fragments[0] = cropFragment;
			fragments[1] = findFragment(BrushFragment.class);
			brushFragment = (BrushFragment) fragments[1];
		}
	}

	private void initCropController() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (imageUri != null) {
			// The controller is only built when a URI is present; the activity is passed as its
			// callback for load and save events.
			cropController = new CropController(this, cropImageView, imageUri, this);
			cropResult = cropController.getCropResult();
		}
	}

	private void setNextVisible(boolean nextVisible) {
		if (nextVisible) {
			nextView.setVisibility(View.VISIBLE);
		} else {
			nextView.setVisibility(View.GONE);
		}
	}

	/**
	 * A failed save is only logged; no message is shown to the user.
	 */
	@Override
	public void onSaveError(Throwable error) {
		Analytics.logEvent("PhotoEditSave", "Failed");
	}

	@Override
	public void onSaveSucceed(String path) {
		EventBus.getDefault().post(new ReloadDataEvent());
		// After a save the gallery is opened on the new file, and the edit flags add extra
		// analytics events.
		GalleryActivity.startWithFile(this, path, true, 3, true);
		ToastHelper.show(R.string.photo_saved);
		Analytics.logEvent("PhotoEditSave", "Succeed");
		if (brushEdited) {
			Analytics.logEvent("PhotoEditSave", "Brush");
		}
		if (cropEdited) {
			Analytics.logEvent("PhotoEditSave", "Crop");
		}
	}

	@Override
	public void onImageLoaded(Uri uri) {
		// Dropping the overlay makes initDoodleView rebuild it against the new image's bounds the
		// next time brush mode starts.
		resetBrush();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.logPage("View_EditPhoto");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				handleBack();
				break;
			case R.id.next:
				// Skips saving when there is no controller or no crop result.
				if (cropController == null || cropController.getCropResult() == null) break;
				Bitmap result = cropController.getCropResult().getResult();
				cropController.saveResult(result, false);
				break;
			case R.id.btn_crop:
				showCropMode();
				break;
			case R.id.btn_brush:
				showBrushMode();
				break;
			case R.id.btn_more:
				OpenWithAdLauncher.showPhotoEdit(this, "PhotoEditPage", "photo.editor.photoeditor.photoeditorpro");
				Analytics.logClick("EditPhoto", "More");
				break;
		}
	}

	/* 裁剪或涂鸦前需要标识有效图片范围 */
	private void applyCropRect() {
		if (cropController == null) {
			return;
		}
		// initDoodleView and initBrushTool size themselves from the rect stored here, so this must
		// run before toggleBrush.
		cropImageView.setBitmapRangeRect(cropController.getCropRect());
	}

	/**
	 * Order matters: store the bitmap rect, swap fragments, enter editing mode, reactivate any
	 * stored tool, then prepare the doodle overlay.
	 */
	private void showBrushMode() {
		applyCropRect();
		hideAllFragments();
		// Shows fragments[1] (brush) and hides fragments[0] (crop).
		showHideFragment(fragments[1], fragments[0]);
		currentFragment = brushFragment;
		setEditingMode(true);
		BrushTool tool = (BrushTool) EditToolManager.getInstance().getCurrentTool();
		if (tool != null) {
			tool.activate();
		}
		toggleBrush();
		Analytics.logClick("EditPhoto", "Brush");
	}

	/**
	 * Entering crop mode turns off doodle drawing and stops the controller's crop through
	 * disableDoodle.
	 */
	private void showCropMode() {
		applyCropRect();
		hideAllFragments();
		showHideFragment(fragments[0], fragments[1]);
		currentFragment = cropFragment;
		setEditingMode(true);
		disableDoodle();
		Analytics.logClick("EditPhoto", "Crop");
	}

	private void hideAllFragments() {
		for (int i = 0; i < fragments.length; i++) {
			// Entries can be null when restoration found a CropFragment but no BrushFragment.
			if (fragments[i] != null) hideFragment(getSupportFragmentManager(), fragments[i]);
		}
	}

	/**
	 * Editing hides the top bar and tool row and shows the fragment container; leaving does the
	 * reverse and shows next only if isEditing.
	 */
	private void setEditingMode(boolean editing) {
		if (editing) {
			topBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		} else {
			topBar.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			setNextVisible(isEditing);
		}
	}

	/**
	 * The overlay is created once and laid over the image's bitmap rect with matching margins: in
	 * a 1080x1920 view with rect (0,420,1080,1500) it is 1080x1080 with top and bottom margins of
	 * 420.
	 */
	private void initDoodleView() {
		if (doodleView == null) {
			int doodleWidth = Math.round(cropImageView.getBitmapRangeRect().width());
			int doodleHeight = Math.round(cropImageView.getBitmapRangeRect().height());
			doodleView = new DoodleView(this);
			doodleView.setOnHandleBrushListener(this);
			RelativeLayout.LayoutParams doodleLayoutParams = new RelativeLayout.LayoutParams(doodleWidth, doodleHeight);
			doodleLayoutParams.leftMargin = Math.round(cropImageView.getBitmapRangeRect().left);
			doodleLayoutParams.topMargin = Math.round(cropImageView.getBitmapRangeRect().top);
			doodleLayoutParams.rightMargin = Math.round(cropImageView.getWidth() - cropImageView.getBitmapRangeRect().right);
			doodleLayoutParams.bottomMargin = Math.round(cropImageView.getHeight() - cropImageView.getBitmapRangeRect().bottom);
			cropContainer.addView(doodleView, doodleLayoutParams);
		}
	}

	private void disableDoodle() {
		if (doodleView != null) doodleView.setCanDraw(false);
		cropController.stopCrop();
	}

	/**
	 * Applies any pending crop first so the overlay covers the cropped bounds; drawing is enabled
	 * and a tool set up only while the overlay has no drawing, and the brush panel's progress is
	 * reset to 12.
	 */
	private void toggleBrush() {
		if (cropController.pendingCrop) {
			cropController.applyCrop();
		}
		initDoodleView();
		if (doodleView.hasDrawing()) {
			doodleView.setCanDraw(false);
		} else {
			doodleView.setCanDraw(true);
			initBrushTool();
		}
		brushFragment.setBrushProgress(12);
	}

	/**
	 * Shows and then clears the managed tool, and removes the overlay so initDoodleView builds a
	 * fresh one.
	 */
	private void resetBrush() {
		setBrushActive(true);
		if (doodleView != null && cropContainer != null) {
			cropContainer.removeView(doodleView);
			doodleView = null;
		}
		if (cropImageView != null) {
			cropImageView.invalidate();
		}
	}

	/**
	 * Reuses the tool held by EditToolManager, or creates one sized to the bitmap rect and
	 * registers it; either way the tool is attached to BrushManager and pushed through updateTool.
	 */
	private void initBrushTool() {
		int width = Math.round(cropImageView.getBitmapRangeRect().width());
		int height = Math.round(cropImageView.getBitmapRangeRect().height());
		brushTool = (BrushTool) EditToolManager.getInstance().getCurrentTool();
		if (brushTool == null) {
			brushTool = new BrushTool();
			BrushManager.attachTool(brushTool);
			brushTool.setWidth(width);
			brushTool.setHeight(height);
			brushTool.initialize();
			EditToolManager.getInstance().setCurrentTool(brushTool);
		} else {
			BrushManager.attachTool(brushTool);
		}
		EditToolManager.getInstance().updateTool(brushTool);
	}

	/**
	 * With true the current tool is shown and then cleared from the manager, so the next
	 * initBrushTool creates a new tool; with false it is only hidden.
	 */
	public void setBrushActive(boolean isShow) {
		BrushTool tool = (BrushTool) EditToolManager.getInstance().getCurrentTool();
		if (tool != null) {
			if (isShow) {
				tool.show();
			} else {
				tool.hide();
			}
		}
		refreshDoodle();
		if (isShow) EditToolManager.getInstance().setCurrentTool(null);
	}

	private void refreshDoodle() {
		if (doodleView != null) doodleView.invalidate();
	}

	@Override
	public void onCropBack() {
		handleBack();
	}

	/**
	 * While a panel is open, back commits the current panel's edit and returns to the main layout;
	 * otherwise it closes the editor.
	 */
	private void handleBack() {
		if (container.getVisibility() == View.VISIBLE) {
			if (currentFragment instanceof BrushFragment) {
				commitBrush();
			}
			if (currentFragment instanceof CropFragment) {
				commitCrop();
			}
			setEditingMode(false);
		} else {
			finish();
		}
	}

	@Override
	public void refreshCropImage() {
		if (cropImageView != null) {
			cropImageView.invalidate();
		}
	}

	@Override
	public void onBrushFinished() {
		if (brushFragment != null) {
			brushFragment.updateUndoButton();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting cropEdited here matters because it is static and would otherwise carry over
		// into the next editor.
		cropEdited = false;
		brushEdited = false;
		if (cropController != null) {
			cropController.release();
			CropResult cropResult = cropController.getCropResult();
			if (cropResult != null) {
				cropResult.recycle();
			}
		}
		// Clears the tool held by EditToolManager so it does not outlive this activity.
		setBrushActive(true);
		deleteTempFile();
	}

	/**
	 * The temp path is handed to MediaScanner even when no file existed to delete.
	 */
	private void deleteTempFile() {
		String path = StorageUtils.getTempFilePath();
		File file = new File(path);
		if (file.exists()) {
			FileDeleter.delete(file);
		}

		MediaScanner.scanFile(this, path);
	}

	private void commitBrush() {
		// Runs the toggle logic and then hides the tool.
		toggleBrush();
		setBrushActive(false);
	}

	private void commitCrop() {
		// Applies the controller's target size and then resets the crop.
		cropController.setTargetSize(cropController.getTargetWidth(), cropController.getTargetHeight());
		cropController.resetCrop();
	}

	/**
	 * The tag "FragmentBrushType" selects the brush path, which also resets the tool and overlay;
	 * any other tag is treated as crop.
	 */
	@Override
	public void onFragmentApplied(String tag) {
		if ("FragmentBrushType".equals(tag)) {
			commitBrush();
			resetBrush();
		} else {
			commitCrop();
		}
		setEditingMode(false);
	}

	/**
	 * Marks the session as edited so next becomes visible; the brush branch saves the crop before
	 * toggling, and the crop branch disables the doodle, applies the crop size and leaves crop
	 * mode.
	 */
	@Override
	public void onFragmentCancelled(String tag) {
		isEditing = true;
		if ("FragmentBrushType".equals(tag)) {
			if (cropController != null) {
				cropController.saveCrop();
			}
			toggleBrush();
			brushEdited = true;
		} else {
			cropEdited = true;
			disableDoodle();
			cropController.setCropSize(cropController.getCropWidth(), cropController.getCropHeight());
			if (cropController != null) {
				cropController.setCropMode(false);
			}
		}
		setEditingMode(false);
	}

	@Override
	public void onFlip(int orientation) {
		// Orientation 1 sets aspect 0,0; any other value sets 1,1.
		if (orientation == 1) {
			cropController.setAspect(0, 0);
		} else {
			cropController.setAspect(1, 1);
		}
	}
}
