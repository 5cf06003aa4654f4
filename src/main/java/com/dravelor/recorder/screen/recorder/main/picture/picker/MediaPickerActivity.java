/*
 * Lets the user browse media folders and pick videos or photos, then returns the choice to the
 * caller as an activity result. onCreate reads its configuration from intent extras, finds or
 * creates the list fragment that loads folders and shows a grid, and registers itself for that
 * fragment's folder-loaded, pick, selection and preview callbacks. With a max count of one,
 * tapping an item returns it at once through onItemPicked. With a higher max count,
 * acceptSelection keeps the done button's count current, and the done button returns the selection
 * only when more than one item is chosen. A folder popup anchored to the directory button switches
 * the fragment's folder, and a photo preview screen can send back a changed selection through
 * onActivityResult.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import appstacks.message.R;

import galmenix.android.view.ad.InterstitialManager;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.picture.picker.adapter.FolderSpinnerAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.adapter.MediaGridAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.MediaFolder;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.MediaFragmentFactory;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.MediaListFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.fragment.PreviewFragment;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerActivity extends BaseActivity
        implements View.OnClickListener, MediaGridAdapter.ItemPickCallback,
        MediaGridAdapter.SelectionChangeCallback,
        MediaGridAdapter.PreviewClickCallback,
        MediaListFragment.FoldersLoadedCallback<MediaItem> {
    /**
     * Values of the DATA_TYPE extra that pick styles, reported events and the result item type;
     * any other value except -1 is accepted but returns no items.
     */
    private static final int VIDEO = 0;
    private static final int PHOTO = 2;

    private TextView doneView;
    private TextView titleView;
    /**
     * Backing list shared with folderAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<MediaFolder<MediaItem>> folders = new ArrayList();
    private ListPopupWindow folderPopup;
    private FolderSpinnerAdapter folderAdapter;
    private MediaListFragment mediaFragment;
    private TextView folderNameView;
    private View dirSelectView;
    private int doneTextRes;
    private boolean restrictMax;
    private String toolbarTitle;
    /**
     * Set only when this activity creates the fragment; if a fragment was found by tag it stays
     * null and folder choices reach no listener.
     */
    private MediaListFragment.FolderSelectCallback folderSelectListener;
    /**
     * The default of 9 is replaced by the MAX_COUNT extra in onCreate; any value above 1 turns on
     * multi-select with the done button.
     */
    private int maxCount = 9;

    private int mediaType;
    private int requestCode;
    private PreviewFragment previewFragment;
    private List<String> originalMedias;

    public static void setSelectionFilter(SelectionFilterListener filterListener) {
        selectionFilter = filterListener;
    }

    public static void setItemPickListener(ItemPickListener pickListener) {
        itemPickListener = pickListener;
    }

    /**
     * Caps the number of rows used to size the folder popup's height.
     */
    public static int maxSelectCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialManager.showAdResult();
        // Without an intent there is no configuration to read, so the activity closes.
        if (getIntent() == null) {
            finish();
            return;
        }
        this.mediaType = getIntent().getIntExtra("DATA_TYPE", -1);
        // DATA_TYPE is required, and -1 stands for a missing extra.
        if (this.mediaType == -1) {
            throw new IllegalArgumentException("Invalid data type when enter MediaPickerActivity");
        }
        this.maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        this.doneTextRes = getIntent().getIntExtra("DONE_TEXT", R.style.Animation_AppCompat_Dialog);
        this.restrictMax = getIntent().getBooleanExtra("MAX_RESTRICT", true);
        this.originalMedias = getIntent().getStringArrayListExtra("ORIGINAL_MEDIAS");
        this.toolbarTitle = getIntent().getStringExtra("TOOL_BAR_STRING");
        this.requestCode = getIntent().getIntExtra("REQUEST_CODE", 1);
        setContentView(R.menu.msc_menu_toolbar_center);
        int popupStyle = R.style.Animation_AppCompat_Tooltip;
        int listItemStyle = appstacks.message.demo.R.style.AppTheme;
        int textStyle = android.support.v7.appcompat.R.style.Widget_AppCompat_Light_ActionBar_TabText;
        // Video gets its own popup, list item and text styles for the folder adapter; other types
        // keep the defaults above.
        if (mediaType == VIDEO) {
            popupStyle = R.style.Base_AlertDialog_AppCompat_Light;
            listItemStyle = R.style.Base_Animation_AppCompat_Dialog;
            textStyle = android.support.v7.appcompat.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse;
        }
        folderAdapter = new FolderSpinnerAdapter(this, folders, listItemStyle, popupStyle, textStyle);
        initFolderPopup();
        initToolbar();

        String tagName = MediaFragmentFactory.getFragmentTag(mediaType);

        Logger.log("mpay", "no audio type");

        // Looking up by tag reuses an existing fragment, but because onSaveInstanceState drops
        // saved fragment state, the usual path is creating a new one below.
        mediaFragment = (MediaListFragment) getSupportFragmentManager().findFragmentByTag(tagName);
        Logger.log("mpay", "picker fragment:" + mediaFragment);
        if (mediaFragment == null) {
            mediaFragment = MediaFragmentFactory.create(getIntent().getExtras());
            Logger.log("mpay", "picker fragment2:" + mediaFragment);
            mediaFragment.setFoldersLoadedCallback(this);
            mediaFragment.setItemPickCallback(this);
            mediaFragment.setSelectionChangeCallback(this);
            mediaFragment.setPreviewClickCallback(this);
            folderSelectListener = (MediaListFragment.FolderSelectCallback) mediaFragment;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.dravelor.recorder.audio.videoeditor.R.id.container, mediaFragment, tagName)
                    .commit();
            // Running the transaction now attaches the fragment before onCreate returns, so later
            // calls through getSelectedAdapter find it in place.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // android:support:fragments is the support library's key for saved fragment state;
            // removing it stops fragments from being restored on recreation, so onCreate builds a
            // fresh fragment and wires its callbacks again.
            outState.remove("android:support:fragments");
        }
    }

    private int getPopupStyle() {
        // Resource passed to setText as the default folder label and title when no folder name is
        // available; it depends only on the media type.
        return mediaType == VIDEO
                ? R.style.Base_Widget_AppCompat_Light_PopupMenu : R.style.AlertDialog_AppCompat;
    }

    private void initFolderPopup() {
        dirSelectView = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.dir_select_btn);
        folderNameView = (TextView) dirSelectView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.file_dir);
        folderNameView.setText(getPopupStyle());
        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        folderPopup.setAnchorView(dirSelectView);
        folderPopup.setAdapter(folderAdapter);
        folderPopup.setModal(true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setDropDownGravity(Gravity.BOTTOM);
        // Picking a folder updates the button label, updates the title when no TOOL_BAR_STRING
        // extra was given, and tells the fragment which folder to show.
        folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderPopup.dismiss();
                MediaFolder<MediaItem> folder = folders.get(position);
                folderNameView.setText(folder.getName());
                if(TextUtils.isEmpty(toolbarTitle)){
                    titleView.setText(folder.getName());
                }
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(position, folder);
                }
                EventReporter.report("trim_details", "video_select", null);
            }
        });
        dirSelectView.setOnClickListener(this);
        // Any dismissal, including a tap outside the modal popup, hides the view that
        // setDirSelectVisible shows while the popup is open.
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setDirSelectVisible(false);
            }
        });
    }

    public void setDirSelectVisible(boolean visible) {

        findViewById(com.rx2androidnetworking.R.layout.abc_list_menu_item_radio).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageName() {
        if (mediaType == VIDEO) {
            return "视频选择页面(单选)";
        } else {
            return "图片选择页面";
        }
    }

    /**
     * 回退操作
     */
    @Override
    public void onBackPressed() {
        // While the preview is visible, back only hands the preview a runnable that pops the back
        // stack when it runs; the activity itself stays open.
        if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.setOnBackListener(new Runnable() {
                @Override
                public void run() {
                    if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.toolbar);
        toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_list_menu_item_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_screen_simple);
        if(TextUtils.isEmpty(toolbarTitle)){
            titleView.setText(getPopupStyle());
        }else{
            titleView.setText(toolbarTitle);
        }

        doneView = (TextView) toolbar.findViewById(com.rx2androidnetworking.R.layout.abc_popup_menu_header_item_layout);
        // Single-pick mode has no done button because the pick itself returns through
        // onItemPicked.
        if (maxCount > 1) {
            doneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy keeps the returned list fixed even if the adapter's selection
                    // changes; with one item or none, a toast that depends on the media type is
                    // shown and the activity stays open.
                    List<MediaItem> choiceList = new ArrayList<>(getSelectedAdapter().getSelectedItems());
                    if(choiceList.size() > 1) {
                        returnSelection(choiceList);
                        finish();
                    }else{
                        if(mediaType == VIDEO){
                            ToastUtils.show(com.dravelor.recorder.audio.videoeditor.R.string.durec_video_merge_enable);
                        }else {
                            ToastUtils.show(com.dravelor.recorder.audio.videoeditor.R.string.durec_picture_stitch_enable);
                        }
                    }
                    // Request code 4 is reported under merge_details, and every other code, videos
                    // included, under image_edit.
                    if(requestCode == 4){
                        EventReporter.report("merge_details", "done_click", null);
                    }else{
                        EventReporter.report("image_edit", "done_click", null);
                    }
                }
            });
            doneView.setVisibility(View.VISIBLE);

            // The starting count comes from ORIGINAL_MEDIAS, and here one item already enables the
            // button, while updateDoneButton needs two; onFoldersLoaded later replaces this with
            // the adapter's real count.
            int choiceCount = originalMedias != null ? originalMedias.size() : 0;
            if(choiceCount > 0){
                doneView.setEnabled(true);
            }else{
                doneView.setEnabled(false);
            }
            // With restrictMax the label format receives both the count and the limit, for example
            // 3 and 9; otherwise it receives only the count.
            if (restrictMax) {
                doneView.setText(getString(doneTextRes, choiceCount, maxCount));
            } else {
                doneView.setText(getString(doneTextRes, choiceCount));
            }
        } else {
            doneView.setVisibility(View.GONE);
        }
    }

    /**
     * 将选择的图片或视频数据返回
     */
    private void returnSelection(List<MediaItem> list) {
        Intent data = new Intent();
        // Only VIDEO and PHOTO put SELECTED_MEDIAS; other types return RESULT_OK with an empty
        // intent.
        if (mediaType == VIDEO) {
            List<VideoItem> videos = filterByType(VideoItem.class, list);
            data.putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<>(videos));
        } else if (mediaType == PHOTO) {
            List<ImageItem> photos = filterByType(ImageItem.class, list);
            data.putParcelableArrayListExtra("SELECTED_MEDIAS", new ArrayList<>(photos));
        }

        setResult(RESULT_OK, data);
    }

    /**
     * 过滤出指定类型的数据
     */
    private List filterByType(Class<?> clz, List<MediaItem> list) {
        // clz.cast throws ClassCastException if an item is not of the given class, so every item
        // must match the activity's media type.
        List<Object> ret = new ArrayList<>();
        for (MediaItem item : list) {
            ret.add(clz.cast(item));
        }
        return ret;
    }


    private void reportCheckboxClick(String pageId, String eletype, boolean wasSelected) {
        EventReporter.report(pageId, wasSelected ? "checkbox_cancel" : "checkbox_click", eletype);
    }


    public void updateFolderPopupHeight() {
        if (folderAdapter == null) {
            return;
        }
        int count = folderAdapter.getCount();
        // Example: 8 folders with maxSelectCount 5 give a height of 5 rows, and no folders give a
        // height of 0.
        if (count >= maxSelectCount) {
            count = maxSelectCount;
        }
        if (folderPopup != null) {
            folderPopup.setHeight(count
                    * getResources().getDimensionPixelOffset(appstacks.message.demo.R.id.ALT));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == dirSelectView) {
            // The button toggles the popup, and the popup is not shown once the activity is
            // finishing.
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else if (getActivity() != null && !getActivity().isFinishing()) {
                updateFolderPopupHeight();
                setDirSelectVisible(true);
                folderPopup.show();
            }

            // For video, folder clicks are reported only for request codes 3 and 4.
            if (mediaType == VIDEO) {
                if (requestCode == 3) {
                    EventReporter.report("trim_details", "folder_click", "trim");
                } else if (requestCode == 4) {
                    EventReporter.report("merge_details", "folder_click", "merge");
                }
            } else {
                EventReporter.report("image_edit", "folder_click", null);
            }
        }
    }

    @Override
    public void onFoldersLoaded(List<MediaFolder<MediaItem>> folderList) {
        // A null list hides the folder button entirely, while an empty list keeps the button and
        // shows the default label.
        if (folderList != null) {
            if (maxCount > 1) {
                // The fragment may already hold a selection, so the done button is refreshed from
                // the adapter rather than from ORIGINAL_MEDIAS.
                int count = getSelectedAdapter().getSelectedCount();
                doneView.setEnabled(count > 1 ? true : false);
                if (restrictMax) {
                    doneView.setText(getString(doneTextRes, count, maxCount));
                } else {
                    doneView.setText(getString(doneTextRes, count));
                }
            }
            folders.clear();
            folders.addAll(folderList);
            folderAdapter.notifyDataSetChanged();
            if (folderList.size() > 0) {
                // The first folder is treated as the one shown first, and it labels both the
                // button and the title.
                MediaFolder<MediaItem> recent = folderList.get(0);
                folderNameView.setText(recent.getName());
                if(TextUtils.isEmpty(toolbarTitle)){
                    titleView.setText(recent.getName());
                }
            } else {
                folderNameView.setText(getPopupStyle());
                if(TextUtils.isEmpty(toolbarTitle)){
                    titleView.setText(getPopupStyle());
                }
            }
            updateFolderPopupHeight();
        } else {
            dirSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean acceptSelection(String folderTag, boolean wasSelected, List<MediaItem> selectedItems) {
        // selectedItems holds the selection before this toggle, so the new count is its size minus
        // one when unselecting or plus one when selecting: 2 selected plus a new tick gives 3.
        int count = selectedItems.size();
        if(requestCode == 4){
            reportCheckboxClick("merge_details", null, wasSelected);
        }else{
            reportCheckboxClick("image_edit", "edit", wasSelected);
        }
        // A static filter returning true vetoes the change, so false is returned and the done
        // button keeps its state; the checkbox event above is reported either way.
        if (selectionFilter != null && selectionFilter
                .interceptSelection(folderTag, wasSelected, selectedItems)) {
            return false;
        }
        count = count + (wasSelected ? -1 : 1);
        updateDoneButton(count);
        return true;
    }

    private void updateDoneButton(int count) {
        // Enabled only at two or more items, which matches the check made on the done click.
        doneView.setEnabled(count > 1 ? true : false);
        if (restrictMax) {
            doneView.setText(getString(doneTextRes, count, maxCount));
        } else {
            doneView.setText(getString(doneTextRes, count));
        }
    }

    /**
     * Static, so callers can set them before starting the activity; onDestroy clears them, so each
     * launch needs them set again.
     */
    private static SelectionFilterListener selectionFilter;
    private static ItemPickListener itemPickListener;

    @Override
    public boolean onItemPicked(int position, MediaItem media) {
        List<MediaItem> choiceList = new ArrayList<>();
        // A null item is still returned as an empty selection unless the pick is intercepted.
        if (media != null) {
            choiceList.add(media);
        }
        boolean cancel = false;
        // An interceptor returning true cancels the pick, keeps the activity open and makes this
        // method return false.
        if (itemPickListener != null) {
            cancel = itemPickListener.interceptPick(position, media);
        }
        if (cancel) {
            return false;
        }
        returnSelection(choiceList);
        finish();
        // The reported event depends on the request code, and codes other than 3, 1 and 342 report
        // nothing.
        if (requestCode == 3) {
            EventReporter.report("trim_details", "video_select", null);
        } else if (requestCode == 1) {
            EventReporter.report("image_edit", "image_click", "image");
        } else if (requestCode == 342) {
            EventReporter.report("trim_details", "image_click", "picture");
        }
        return true;
    }

    @Override
    public void onPreviewClicked(View v, int position) {
        // Only photos open a preview: with maxCount 1 it is a plain viewer, otherwise a selection
        // mode seeded with the selected paths that returns its result under request code 927.
        if (mediaType == PHOTO) {
            if (maxCount == 1) {
                ArrayList<MediaItem> pathList = new ArrayList<>(getSelectedAdapter().getItems());
                PickerLauncher.create()
                        .withItems(pathList)
                        .setCurrentPosition(position)
                        .start(getActivity());
            } else {
                ArrayList<MediaItem> pathList = new ArrayList<>(getSelectedAdapter().getItems());
                ArrayList<String> paths = new ArrayList<>();
                for (MediaItem mi : getSelectedAdapter().getSelectedItems()) {
                    paths.add(mi.getPath());
                }
                PickerLauncher.create()
                        .withItems(pathList)
                        .setCurrentPosition(position)
                        .withMode(1)
                        .withPaths(paths)
                        .withMaxCount(maxCount)
                        .start(getActivity(), 927);
                EventReporter.report("image_edit", "image_preview", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the grid's selection with the paths sent back by the preview, skipping paths
        // the adapter cannot find, then sets the done button from the new count.
        if (requestCode == 927) {
            if (data == null) {
                return;
            }
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            MediaGridAdapter gridAdapter = getSelectedAdapter();
            gridAdapter.clearSelection();
            for (String path : pathList) {
                MediaItem item = gridAdapter.findByPath(path);
                if (item != null) {
                    gridAdapter.select(item);
                }
            }
            gridAdapter.notifyDataSetChanged();
            updateDoneButton(gridAdapter.getSelectedCount());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static interceptors keeps them from reaching a later launch of this
        // activity.
        itemPickListener = null;
        selectionFilter = null;
    }

    private MediaGridAdapter getSelectedAdapter() {
        // Depends on mediaFragment, which onCreate sets before any callback can arrive.
        return mediaFragment.getAdapter();
    }

    public MediaPickerActivity getActivity() {
        return this;
    }

    /**
     * Returning true from interceptPick cancels the pick and keeps the picker open.
     */
    public interface ItemPickListener {
        boolean interceptPick(int position, MediaItem mediaItem);
    }

    /**
     * Returning true from interceptSelection rejects the selection change.
     */
    public interface SelectionFilterListener {
        boolean interceptSelection(String folderTag, boolean wasSelected,
                                   List<MediaItem> selectedList);
    }

}
