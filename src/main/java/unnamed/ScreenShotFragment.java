/*
 * Shows scanned media files as a three-column grid of square cells, with an empty-state layout, a
 * select-all bar and an ad container. The views are built in initViews, then FileScanner.scan runs
 * with the argument 2 and reports back through onMediaLoaded. That callback fills the adapter with
 * the first MediaItem's files, then updateEmptyState switches between the grid and the empty
 * layout. Scans repeat when the page is shown while shouldRefresh is still true, and half a second
 * after each ReloadDataEvent from EventBus. The fragment registers with EventBus in onCreateView,
 * and onDestroyView unregisters it and resets the per-view state.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.recorder.audio.videoeditor.picker.FileScanner;
import com.dravelor.recorder.audio.videoeditor.picker.MediaFileInfo;
import com.dravelor.recorder.audio.videoeditor.picker.MediaItem;
import com.dravelor.recorder.audio.videoeditor.recorder.RecordActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen shot list fragment
 */

public class ScreenShotFragment extends BaseSwipeFragment implements View.OnClickListener, FileScanner.FileScanListener {

    private View rootView;
    private RecyclerView recyclerView;
    private ScreenShotAdapter adapter;

    private Context context;
    private List<MediaItem> mediaList = new ArrayList<>();
    private View emptyLayout;
    private ImageView emptyImage;
    /**
     * Stays true until a scan returns at least one item, so onPageShown keeps rescanning an empty
     * page; onDestroyView sets it back to true.
     */
    private boolean shouldRefresh = true;
    /**
     * Last empty state from updateEmptyState; updateAdVisibility reads it and hides the ad while
     * the grid is empty.
     */
    private boolean isEmpty;
    private View selectAllLayout;
    private AppCompatCheckBox checkAllBox;
    private TextView selectCountText, selectPercentText;

    /**
     * Pixel size of one grid cell, computed once in initViews and handed to the adapter.
     */
    private int itemSize, itemHeight;
    private boolean isPro;
    private View adContainer;
    private ViewGroup adLayout;

    public static ScreenShotFragment newInstance() {
        ScreenShotFragment fragment = new ScreenShotFragment();
        return fragment;
    }

    public ScreenShotAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the scanner call and the MainActivity casts below, so the host activity must be
        // a MainActivity.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screen_shot, container, false);
        // EventBus throws if the same subscriber registers twice, so this check keeps a recreated
        // view from failing; the matching unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadMedia();
    }

    private void loadMedia() {
        scanMedia();
    }

    private void scanMedia() {
        // Both guards return silently and nothing retries here; the next onPageShown with
        // shouldRefresh set, or the next ReloadDataEvent, calls this again.
        if (!isFragmentAlive()) {
            return;
        }
        if (!PermissionUtils.hasPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        // The scan reports its result through onMediaLoaded on this fragment.
        FileScanner.scan(context.getApplicationContext(), 2, this);
    }

    //监听重新获取数据的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadData(ReloadDataEvent event) {
        // Posting to the grid runs the block on the main thread after 500 ms, first refreshing the
        // host's state and then rescanning; recyclerView must already exist, so the event has to
        // arrive after initViews.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).refreshState();
                scanMedia();
            }
        }, 500);
    }

    private void initViews() {
        //ScreenShotTv是跳转到录屏界面的入口
        View screenshotTV = rootView.findViewById(R.id.screen_shot_tv);
        adContainer = rootView.findViewById(com.rateus.lib.R.id.ad_container);
        selectAllLayout = rootView.findViewById(R.id.select_all_rl);
        selectCountText = (TextView) rootView.findViewById(R.id.title_select_count);
        selectPercentText = (TextView) rootView.findViewById(R.id.title_select_percent);
        checkAllBox = (AppCompatCheckBox) rootView.findViewById(R.id.check_all);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter starts with an empty list, and scan results later replace it through
        // setData.
        adapter = new ScreenShotAdapter(context, new ArrayList<>(), 2);
        int spaceSize = ActivityUtils.dpToPx(context, 5.0F);
        int widthSize = ActivityUtils.getScreenWidth(context);
        // Leaves room for four gaps of spaceSize around the three columns. Example: a 1080 px
        // screen with 15 px spacing gives (1080 - 60) / 3 = 340 px per cell.
        itemSize = (widthSize - (spaceSize * 4)) / 3;
        itemHeight = itemSize;
        adapter.setItemSize(itemSize, itemHeight);
        recyclerView.setLayoutManager(new GridLayoutManager(MyApplication.getAppContext(), 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spaceSize, 3));
        recyclerView.setAdapter(adapter);
        // The adapter is handed the count and percent labels, the checkbox and the bar. The bar's
        // clicks also go to the adapter, and the checkbox is reachable through the bar's tag.
        adapter.setSelectViews(selectCountText, selectPercentText, checkAllBox, selectAllLayout);
        selectAllLayout.setTag(checkAllBox);
        selectAllLayout.setOnClickListener(adapter);
        screenshotTV.setOnClickListener(this);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // refreshState and the analytics event run on a new thread, and a new one is started every
        // time the page is shown.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ((MainActivity) context).refreshState();
                Analytics.logEvent("ScreenShotListPage");
            }
        }.start();
        // Pro status is read on every show; for pro users the ad container is re-evaluated, which
        // hides it.
        isPro = BillingManager.getInstance().getPurchaseInfo().isPro();
        if (!isPro) {
            loadAd();
        } else {
//            去除ad
            updateAdVisibility();
        }
        // Rescans only while no non-empty result has arrived for this view.
        if (shouldRefresh) {
            scanMedia();
        }
    }

    private void loadAd() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.screen_shot_tv: {//Navigate to the ScreenRecorder part
                Intent intent = new Intent(getContext(), RecordActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMediaLoaded(List<MediaItem> items) {
        // Ignores results that arrive after the fragment is gone; both calls below treat a null
        // list as empty.
        if (!isFragmentAlive()) {
            return;
        }
        mediaList = items;
        updateAdapter(mediaList);
        updateEmptyState(items == null || items.isEmpty());
    }

    private void updateEmptyState(boolean empty) {
        if (!empty) {
            // Cleared before the view checks, so a non-empty result stops further rescans on page
            // show even when the views are not updated.
            shouldRefresh = false;
        }
        if (rootView == null || !isFragmentAlive()) {
            return;
        }
        // A ViewStub can be inflated only once and its id is gone afterwards. The inflated views
        // are kept in fields, and this branch runs only on the first call for each view.
        if (emptyLayout == null || emptyImage == null) {
            View view = ((ViewStub) rootView.findViewById(R.id.stub_empty_layout)).inflate();
            emptyLayout = view.findViewById(R.id.empty_layout);
            emptyImage = (ImageView) view.findViewById(R.id.empty_iv);
            emptyImage.setImageResource(R.drawable.img_photo_empty_box);
        }

        if (emptyLayout != null) {
            emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        // Only the empty case asks the host activity to rebuild its options menu.
        if (empty) {
            ((MainActivity) context).invalidateOptionsMenu();
        }

        // The select-all bar shows only in select mode, and only when there are items.
        if (adapter.isSelectMode()) {
            selectAllLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }

        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        isEmpty = empty;
        // Runs last because it reads isEmpty, which is set on the line above.
        updateAdVisibility();
    }

    private void updateAdapter(List<MediaItem> items) {
        // Only the first MediaItem's files are shown, and the rest of the list is ignored. Before
        // new data goes in, select mode updates the selection with null and normal mode resets it.
        if (items != null && !items.isEmpty() && adapter != null) {
            if (adapter.isSelectMode()) {
                adapter.updateSelection((MediaFileInfo) null);
            } else {
                adapter.resetSelection();
            }
            MediaItem mediaItem = items.get(0);
            adapter.setData(mediaItem.files);
        } else {
            // Null or empty results clear the grid.
            if (adapter != null) {
                adapter.setData(new ArrayList<>());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts over with a fresh scan on show and a fresh stub inflation, because
        // the old empty views belong to the destroyed layout.
        shouldRefresh = true;
        emptyLayout = null;
        emptyImage = null;
        EventBus.getDefault().unregister(this);
    }

    final void updateAdVisibility() {
        // The container shows only when adLayout exists and holds a child, the list is not empty
        // and the user is not pro; every other case hides it. adContainer must already have been
        // found by initViews.
        boolean visible = adLayout != null && adLayout.getChildCount() > 0;
        adContainer.setVisibility(!visible || isEmpty || isPro ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageHidden() {
    }

}
