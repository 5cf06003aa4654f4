/*
 * Shows the device's media as albums in a three-column grid (video or photo) or a single-column
 * list (audio), and returns or opens whatever the user picks. PickerCallbacks.loadMedia fills the
 * album lists through onVideoAlbumsLoaded and onPhotoAlbumsLoaded, and selectAlbumItem and
 * filterByName then point the visible MediaAdapter at an album's files or at a filtered copy. A
 * single tap, or a file returned by an external picker, goes to finishWithUri. In select mode with
 * multiSelect on, checked items collect in selectedFiles, which a drag-sortable strip shows and
 * the next button hands to CutActivity after paths are built by a BackgroundTask. The flag
 * showingPhotos decides which adapter, album list and saved position every method touches.
 */
package com.dravelor.videoglitch.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.PhotoEditActivity;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.utils.widget.ClearEditText;
import com.dravelor.recorder.audio.videoeditor.widget.BarView;
import com.dravelor.recorder.audio.videoeditor.widget.ProgressView;
import com.dravelor.recorder.audio.videoeditor.widget.SmoothScrollLayoutManager;
import com.dravelor.videoglitch.CutActivity;
import com.dravelor.videoglitch.application.AppActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.FileUtils;
import unnamed.GridSpacingItemDecoration;
import unnamed.HorizontalSpacingDecoration;
import unnamed.ImageDrawable;
import unnamed.ImageLoader;
import unnamed.MusicThumbnail;
import unnamed.PackageUtils;
import unnamed.PreferenceUtils;
import unnamed.RequestBuilder;
import unnamed.RequestListener;
import unnamed.Target;
import unnamed.ToastHelper;
import unnamed.UriUtils;
import unnamed.VideoThumbnail;

/**
 * Lets the user pick videos, photos or audio files from the device's albums.
 */

public class PickerActivity extends AppActivity implements TextWatcher, View.OnClickListener, PickerCallbacks.PickerListener {

    /**
     * Analytics page name; onCreate switches it for the audio type before onStart reports it.
     */
    private String pageName = "PickPage";

    static {
        // Lets vector drawables load from resources on older platforms; being static, it runs
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * 1 is video (with a photo tab in select mode), 2 is photo and 3 is audio, going by the
     * thumbnails, layouts and pickers each value leads to; read from the launching intent,
     * defaulting to 1.
     */
    private int pickType;
    private RecyclerView recycler;
    private MediaAdapter videoAdapter;
    private View loadingBar;
    private TextView currentDirView;
    /**
     * Both album lists stay null until their load callback arrives, so every reader checks for
     * null.
     */
    private List<MediaAlbum> videoAlbums;
    private List<MediaAlbum> photoAlbums;
    private MediaAdapter photoAdapter;
    private RecyclerView photoRecycler;
    private View rightLayout;
    private ImageView backButton;
    private View searchButton;
    private View nextButton;
    private View moreButton;
    private EditText searchEdit;
    private RecyclerView albumRecycler;
    private View albumLayout;
    private AlbumAdapter albumAdapter;
    private RecyclerView selectedRecycler;
    /**
     * True only when select mode is on and pickType is 1, so the check overlays never appear for
     * photos-only or audio.
     */
    private boolean multiSelect;
    /**
     * From the intent; selectedFiles, selectCountText, nextButton and the strip views are set only
     * when this is true.
     */
    private boolean selectMode;
    /**
     * False while the video tab is shown; it picks the adapter, album list, saved position and
     * empty flag used by almost every method.
     */
    private boolean showingPhotos;
    private TextView emptyView;
    /**
     * Index of the album last shown for each media type, restored when search is left or the tab
     * is switched.
     */
    private int videoPosition, photoPosition;
    private TextView selectCountText;
    private ImageView previewImage;
    /**
     * Non-null while selected paths are being built, which blocks a second tap on next from
     * starting another task.
     */
    private BackgroundTask backgroundTask;
    private View longPressTips;
    /**
     * Grid cell size in pixels, computed once in onCreate and applied by MediaViewHolder and by
     * the image loader's override size.
     */
    private int thumbWidth, thumbHeight;
    /**
     * The empty flags record whether each album list came back empty; searching is true while the
     * adapter shows a filtered list instead of an album's own files.
     */
    private boolean videoListEmpty, photoListEmpty, searching;
    /**
     * Selection in user order, as handed to CutActivity; it can mix videos and photos and is
     * reordered by dragging in the strip.
     */
    private List<MediaFileInfo> selectedFiles;
    /**
     * Counts selected entries whose type is 2: addSelectedItem raises it and both removal paths
     * lower it for that type only.
     */
    private int selectedVideoCount;
    /**
     * Created only by the audio MediaAdapter, so it stays null for the video and photo types.
     */
    private ThumbnailPreviewer thumbnailPreviewer;
    private Vibrator vibrator;

    /**
     * Reads the pick type, sizes the grid, builds the adapters and tabs, sets up the selection
     * strip when select mode is on, then starts the album load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pickType = intent.getIntExtra("YilIilI", 1);
        // The theme has to be set before setContentView, or the inflated views would not pick it
        // up.
        if (pickType == 3) {
            pageName = "PickAudioPage";
            setTheme(R.style.EditActivityTheme);
        }
        setContentView(R.layout.activity_picker);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        videoAdapter = new MediaAdapter(pickType);
        recycler = findViewById(R.id.video_recycler_view);
        if (pickType == 3) {
            recycler.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext()));
            tabLayout.setVisibility(View.GONE);
        } else {
            int margin = ActivityUtils.dpToPx(this, 4);
            // Four margins (outer left, two gaps, outer right) come off the screen width before
            // dividing by three; at 1080 px and a 12 px margin, (1080 - 48) / 3 = 344 px wide, and
            // videos get round(344 * 3 / 4) = 258 px tall.
            int width = (ActivityUtils.getScreenWidth(this) - (margin << 2)) / 3;
            thumbWidth = width;
            if (pickType == 1) {
                //video
                thumbHeight = Math.round(width * 3f / 4f);
            } else {
                thumbHeight = width;
            }
            recycler.setLayoutManager(new GridLayoutManager(MyApplication.getAppContext(), 3));
            recycler.addItemDecoration(new GridSpacingItemDecoration(margin, 3));
            previewImage = findViewById(R.id.preview_image);

            // Only the video type gets a second recycler for photos; the tab listener toggles
            // between the two recyclers rather than swapping adapters.
            if (pickType == 1) {
                photoAdapter = new MediaAdapter(2);
                photoRecycler = findViewById(R.id.photo_recycler_view);
                photoRecycler.setLayoutManager(new GridLayoutManager(MyApplication.getAppContext(), 3));
                photoRecycler.addItemDecoration(new GridSpacingItemDecoration(margin, 3));
                photoRecycler.setAdapter(photoAdapter);

                // The video tab starts selected, matching showingPhotos' initial false.
                tabLayout.addTab(tabLayout.newTab().setText(R.string.video), true);
                tabLayout.addTab(tabLayout.newTab().setText(R.string.photo), false);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Ignores tab events that arrive while the activity is closing.
                        if (isFinishing()) {
                            return;
                        }
                        switchMediaType(tab.getPosition() == 1);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
        recycler.setAdapter(videoAdapter);

        currentDirView = findViewById(R.id.current_dir);
        rightLayout = findViewById(R.id.right_layout);
        searchEdit = findViewById(R.id.search_edit_text);
        currentDirView.setOnClickListener(this);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        moreButton = rightLayout.findViewById(R.id.btn_more_photos);
        moreButton.setOnClickListener(this);
        searchButton = rightLayout.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        loadingBar = findViewById(R.id.loading_bar);
        selectMode = getIntent().getBooleanExtra("x3saYvD2", false);
        if (selectMode) {
            selectedFiles = new ArrayList<>();
            selectCountText = findViewById(R.id.select_count_text);
            nextButton = findViewById(R.id.next);
            nextButton.setOnClickListener(this);
            longPressTips = findViewById(R.id.long_press_tips);
            selectedRecycler = findViewById(R.id.selected_recycler_view);
            // Horizontal strip of the current selection, spaced 15 dp apart.
            selectedRecycler.setLayoutManager(new SmoothScrollLayoutManager(MyApplication.getAppContext(), RecyclerView.HORIZONTAL, false));
            selectedRecycler.addItemDecoration(new HorizontalSpacingDecoration(ActivityUtils.dpToPx(this, 15), true));
            SelectedAdapter selectedAdapter = new SelectedAdapter();
            selectedRecycler.setAdapter(selectedAdapter);
            // The touch callback drives drag reordering and calls back into SelectedAdapter's
            // onItemMove.
            SelectedItemTouchCallback callback = new SelectedItemTouchCallback(selectedAdapter);
            new ItemTouchHelper(callback).attachToRecyclerView(selectedRecycler);
            // Shows the zero counts before anything is checked.
            updateSelectedCount();
            if (pickType == 1) {
                multiSelect = selectMode;
            }
        } else {
            // Without select mode the strip, its shadow, the next button and the tab bar are
            // hidden, so only videos can be browsed even for type 1.
            findViewById(R.id.selected_layout).setVisibility(View.GONE);
            findViewById(R.id.selected_layout_shadow).setVisibility(View.GONE);
            findViewById(R.id.next).setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
        searchEdit.addTextChangedListener(this);
        // The photo type has neither name search nor the external picker button.
        if (pickType == 2) {
            searchButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
        // The spinner is hidden only by onVideoAlbumsLoaded; the last argument is true only for
        // pickType 1, the one type with a photo adapter.
        showLoading();
        PickerCallbacks.loadMedia(getApplicationContext(), pickType, this, pickType == 1);
        if (pickType == 3) {
            applyAudioTheme();
        }
        // Used for haptic feedback when an item in the selection strip is picked up.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Repaints the album panel, top bar and icons in dark and white colours for the audio list;
     * the cast assumes the layout's search field is a ClearEditText.
     */
    private void applyAudioTheme() {
        View albumLayout = findViewById(R.id.album_layout);
        albumLayout.setBackgroundColor(0xee000000);
        ((ViewGroup) albumLayout.getParent()).setBackgroundColor(0xff202020);
        findViewById(R.id.layout_top).setBackgroundColor(0xff202020);
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(0xffffffff));
        ImageViewCompat.setImageTintList((ImageView) searchButton, ColorStateList.valueOf(0xffffffff));
        ImageViewCompat.setImageTintList((ImageView) moreButton, ColorStateList.valueOf(0xffffffff));
        searchEdit.setHintTextColor(0xa0ffffff);
        ((ClearEditText) searchEdit).setResetDrawable(R.drawable.close);
    }

    /**
     * Skipped while finishing, so a late call does not touch a closing screen.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also null-checks the bar, since it can be called before onCreate has found it.
     */
    public void hideLoading() {
        if (isFinishing() || loadingBar == null) {
            return;
        }
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the page each time the activity becomes visible, not only on creation.
        Analytics.trackPage(pageName);
    }

    @Override
    protected void onPause() {
        // Pauses any audio preview when the screen loses the foreground.
        super.onPause();
        if (thumbnailPreviewer != null) {
            thumbnailPreviewer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending path build and frees the previewer; nulling both makes later checks
        // see them as gone.
        super.onDestroy();
        if (backgroundTask != null) {
            backgroundTask.cancel();
            backgroundTask = null;
        }
        if (thumbnailPreviewer != null) {
            thumbnailPreviewer.release();
            thumbnailPreviewer = null;
        }
    }


    /**
     * Handles files returned by the external pickers started from the more button: 22331 is the
     * photo request and 22330 the video or audio one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 22330 || requestCode == 22331) && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // The content URI is turned into a file path because selection and both editors
                // work with paths.
                String path = UriUtils.resolvePath(this, uri);
                if (FileUtils.isFileValid(path, false)) {
                    // With multi-select the file joins the selection, typed by request code;
                    // otherwise the pick finishes at once, as a tap in the grid would.
                    if (multiSelect) {
                        selectByPath(path, requestCode == 22331);
                    } else {
                        finishWithUri(Uri.fromFile(new File(path)));
                    }
                    return;
                }
            }
            // Reached when the URI is null or its path is not a valid file; super is called only
            // on this failing or unrelated path.
            ToastHelper.show(R.string.open_video_failed_hint);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes every toolbar tap; ignored while the activity is closing.
     */
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back: {
                // Back first leaves search mode and only closes the screen when search was not
                // open.
                if (exitSearchMode()) {
                    break;
                }
                closeActivity();
                break;
            }
            case R.id.current_dir: {
                // The album name acts as a toggle for the album list panel.
                if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                } else {
                    showAlbumList();
                }
                break;
            }
            case R.id.btn_search: {
                if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                }
                enterSearchMode();
                break;
            }
            case R.id.btn_more_photos: {
                if (pickType == 3) {
                    startAudioPickIntent(22330);
                } else {
                    int requestCode;
                    // The request code records which tab was open so onActivityResult can tell a
                    // photo from a video.
                    if (showingPhotos) {
                        requestCode = 22331;
                    } else {
                        requestCode = 22330;
                    }
                    startPickIntent(requestCode);
                }
                break;
            }
            case R.id.next: {
                // selectedFiles exists here because the next button gets this listener only in
                // select mode.
                if (!selectedFiles.isEmpty()) {
                    openSelectedInCutter();
                }
                break;
            }
        }
    }

    /**
     * Hides the spinner, stores the video albums and, if the video tab is shown, opens the album
     * named in the intent or the first one.
     */
    @Override
    public void onVideoAlbumsLoaded(List<MediaAlbum> albums) {
        if (isFinishing()) {
            return;
        }
        hideLoading();

        videoAlbums = albums;
        videoListEmpty = albums.isEmpty();
        if (!showingPhotos) {
            selectAlbumItem(albums, findSelectedIndex(albums));
            if (videoListEmpty) {
                showEmptyView(true);
            }
        } else {
            // While the photo tab is shown only a refresh is done; the video adapter gets its
            // items later through switchMediaType.
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as the video callback, except it leaves the spinner alone and refreshes the photo
     * adapter when that tab is hidden.
     */
    @Override
    public void onPhotoAlbumsLoaded(List<MediaAlbum> albums) {
        if (isFinishing()) {
            return;
        }
        photoAlbums = albums;
        photoListEmpty = albums.isEmpty();
        if (showingPhotos) {
            selectAlbumItem(albums, findSelectedIndex(albums));
            if (photoListEmpty) {
                showEmptyView(true);
            }
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the toolbar buttons with the search field; the close icon tells the user the back
     * button now leaves search.
     */
    private void enterSearchMode() {
        backButton.setImageResource(R.drawable.close);
        rightLayout.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        ActivityUtils.toggleKeyboard(searchEdit, true);
    }

    /**
     * Returns true only when search was open and has been closed, letting the back handlers stop
     * there.
     */
    private boolean exitSearchMode() {
        if (searchEdit.getVisibility() == View.VISIBLE) {
            backButton.setImageResource(R.drawable.icon_back);
            ActivityUtils.toggleKeyboard(searchEdit, false);
            // Hiding the field before clearing it makes afterTextChanged ignore the cleared text,
            // so the album restore below is done here once.
            searchEdit.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);
            searchEdit.setText(null);
            if (searching) {
                selectAlbumItem(showingPhotos ? photoAlbums : videoAlbums, showingPhotos ? photoPosition : videoPosition);
                searching = false;
            }
            // The empty view is hidden only when the current type has files; otherwise it keeps
            // showing the no-media message.
            if (!(showingPhotos ? photoListEmpty : videoListEmpty)) {
                showEmptyView(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first album whose name equals the intent's album extra, or 0 when
     * the extra, the list or a match is missing; for albums A, B, C and the name B it returns 1.
     */
    private int findSelectedIndex(List<MediaAlbum> albums) {
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("sdfsdivby");
            if (name != null && albums != null) {
                int index = 0;
                for (MediaAlbum album : albums) {
                    if (name.equals(album.name)) {
                        return index;
                    }
                    index++;
                }
            }
        }
        return 0;
    }

    /**
     * Back closes, in order, the album panel, then search, then the screen, one layer per press.
     */
    @Override
    public void onBackPressedInternal() {
        if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
            albumLayout.setVisibility(View.GONE);
            return;
        }
        if (exitSearchMode()) {
            return;
        }
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Tries up to three ways of opening a system picker: the helper's intent with the document
     * picker when the preference allows it, the helper's intent without it, then a plain
     * GET_CONTENT intent; each failure is logged and the next is tried.
     */
    private void startPickIntent(int code) {
        String mimeType;
        if (showingPhotos) {
            mimeType = "image/*";
        } else {
            mimeType = "video/*";
        }

        boolean success = false;
        boolean enableDocument = PreferenceUtils.isDocumentPickerEnabled(this);
        if (enableDocument) {
            try {
                startActivityForResult(MediaPickHelper.createPickIntent(this,
                        mimeType, enableDocument), code);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!success) {
            try {
                startActivityForResult(MediaPickHelper.createPickIntent(this,
                        mimeType, false), code);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!success) {
            try {
                startGetContentIntent(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The preference is cleared after every call, so the document picker is tried at most once
        // per time it is enabled.
        PreferenceUtils.setDocumentPickerEnabled(this, false);
    }

    private void startGetContentIntent(int code) {
        String mimeType;
        if (showingPhotos) {
            mimeType = "image/*";
        } else {
            mimeType = "video/*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        // Starts nothing when no app can handle GET_CONTENT, so the tap then has no visible
        // effect.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, code);
        }
    }

    /**
     * Opens the system audio chooser; a missing handler is only logged.
     */
    private void startAudioPickIntent(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the stub on first use and reuses the found view after that, since a ViewStub can be
     * inflated only once.
     */
    private void showEmptyView(boolean show) {
        if (emptyView == null) {
            ViewStub stub = findViewById(R.id.layout_empty_picker_stub);
            View view = stub.inflate();
            emptyView = view.findViewById(R.id.picker_empty_view);
            if (emptyView == null) {
                return;
            }
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Photo and audio show the no-result text, audio in a translucent white for the dark
            // theme; video shows its own empty message.
            if (pickType == 2) {
                emptyView.setText(R.string.search_no_result);
            } else if (pickType == 3) {
                emptyView.setText(R.string.search_no_result);
                emptyView.setTextColor(0xa0ffffff);
            } else {
                emptyView.setText(R.string.empty_video);
            }
        }
    }

    /**
     * Does nothing if the tab already matches; showingPhotos is updated first because
     * selectAlbumItem stores the position under the flag's new value.
     */
    private void switchMediaType(boolean showPhotos) {
        if (showPhotos != showingPhotos) {
            showingPhotos = showPhotos;
            selectAlbumItem(showingPhotos ? photoAlbums : videoAlbums, showingPhotos ? photoPosition : videoPosition);
            // A search still open is rerun on the newly shown type so both tabs honour the same
            // query.
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0) {
                filterByName(searchEdit.getText().toString());
            }
            recycler.setVisibility(showingPhotos ? View.GONE : View.VISIBLE);
            photoRecycler.setVisibility(showingPhotos ? View.VISIBLE : View.GONE);
            showEmptyView(showingPhotos ? photoListEmpty : videoListEmpty);
        }
    }

    /**
     * Shows one album in the adapter of the current type and remembers its index; callers pass the
     * album list of that same type, so the saved position stays consistent.
     */
    private void selectAlbumItem(List<MediaAlbum> albumList, int position) {
        // A null list (albums not loaded yet) or an index beyond its end leaves the view
        // unchanged.
        if (albumList == null || position >= albumList.size()) {
            return;
        }

        if (showingPhotos) {
            photoPosition = position;
        } else {
            videoPosition = position;
        }
        MediaAlbum album = albumList.get(position);
        currentDirView.setText(album.name);
        MediaAdapter adapter;
        if (showingPhotos) {
            adapter = photoAdapter;
        } else {
            adapter = videoAdapter;
        }
        // The adapter shares the album's own file list rather than a copy.
        adapter.items = album.files;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the album panel's recycler on first use, then shows the current type's albums; with
     * none loaded the panel stays hidden.
     */
    private void showAlbumList() {
        if (albumLayout == null) {
            albumLayout = findViewById(R.id.album_layout);
        }
        if (albumRecycler == null) {
            albumRecycler = albumLayout.findViewById(R.id.album_recycler_view);
            albumRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext(), RecyclerView.VERTICAL, false));
            albumRecycler.setAdapter(albumAdapter = new AlbumAdapter());
        }

        List<MediaAlbum> albums;

        if (showingPhotos) {
            albums = photoAlbums;
        } else {
            albums = videoAlbums;
        }
        if (albums == null || albums.isEmpty()) {
            return;
        }
        albumLayout.setVisibility(View.VISIBLE);

        // Rebinds only when the list object differs, which happens after switching tabs.
        if (albumAdapter.albums != albums) {
            albumAdapter.albums = albums;
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Audio returns the URI to the caller with result code -1 (RESULT_OK) and closes; photos open
     * PhotoEditActivity and videos open CutActivity, both leaving this screen open.
     */
    private void finishWithUri(Uri uri) {
        if (pickType == 3) {
            setResult(-1, new Intent().setData(uri));
            finish();
        } else if (pickType == 2) {
            PhotoEditActivity.startFromUri(this, uri);
        } else {
            CutActivity.startForUri(this, uri);
        }
    }

    /**
     * Builds the path and type lists from a copy of the selection, so later edits to selectedFiles
     * do not reach the running task; the second callback clears backgroundTask before opening the
     * cutter, re-enabling the next button.
     */
    private void openSelectedInCutter() {
        if (backgroundTask != null) {
            return;
        }
        backgroundTask = new BackgroundTask(this);
        final List<MediaFileInfo> files = new ArrayList<MediaFileInfo>(selectedFiles);
        backgroundTask.execute(() -> buildSelectedPaths(files), (Pair<ArrayList<String>, ArrayList<Integer>> pair) -> {
            backgroundTask = null;
            if (pair != null) {
                openCutActivity(pair.first, pair.second);
            }
        });
    }

    private Pair<ArrayList<String>, ArrayList<Integer>> buildSelectedPaths(List<MediaFileInfo> files) {
        // The helper gets the activity only through a weak reference, so it holds no strong
        // reference to this screen.
        return MediaPickHelper.collectSelected(new WeakReference<Activity>(this), files);
    }

    /**
     * Skips launching when the activity is closing or either list is null or empty; otherwise
     * opens the cutter with both lists and finishes so the picker leaves the back stack.
     */
    private void openCutActivity(ArrayList<String> videoList, ArrayList<Integer> types) {
        if (isFinishing() || videoList == null || types == null || videoList.isEmpty() || types.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, CutActivity.class);
        intent.putExtra("aTSv8iGm", (byte) 1);
        intent.putExtra("MAsrEyPR", videoList);
        intent.putExtra("p2D6pWz4", types);
        startActivity(intent);
        finish();
    }

    /**
     * Filters on every edit while search is open; clearing the text brings back the saved album if
     * a filter was applied.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchEdit.getVisibility() != View.VISIBLE) {
            return;
        }
        if (TextUtils.isEmpty(s)) {
            if (searching) {
                selectAlbumItem(showingPhotos ? photoAlbums : videoAlbums, showingPhotos ? photoPosition : videoPosition);
                searching = false;
            }
        } else {
            filterByName(s.toString());
        }
    }

    /**
     * Case-insensitive substring match on file names, limited to the first album of the current
     * type's list; the key "Cat" becomes "cat" and matches "MyCat.mp4".
     */
    private void filterByName(String key) {
        List<MediaAlbum> albumList;
        if (showingPhotos) {
            albumList = photoAlbums;
        } else {
            albumList = videoAlbums;
        }
        MediaAdapter adapter;
        if (showingPhotos) {
            adapter = photoAdapter;
        } else {
            adapter = videoAdapter;
        }
        List<MediaFileInfo> files = null;
        if (albumList != null && !albumList.isEmpty()) {
            // A fixed locale keeps lowercasing the same on every device language.
            key = key.toLowerCase(Locale.ENGLISH);
            MediaAlbum album = albumList.get(0);
            if (album != null && album.files != null) {
                files = new ArrayList<>(album.files.size());
                for (MediaFileInfo file : album.files) {
                    if (file.getName().toLowerCase(Locale.ENGLISH).contains(key)) {
                        files.add(file);
                    }
                }
            }
        }
        // Set even when no albums are loaded, in which case the adapter gets null and shows no
        // rows.
        searching = true;
        adapter.items = files;
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds a file returned by an external picker to the selection, preferring the entry already
     * loaded in an album so the grid shows it as checked.
     */
    private void selectByPath(String path, boolean photo) {
        List<MediaAlbum> albumList;
        if (photo) {
            albumList = photoAlbums;
        } else {
            albumList = videoAlbums;
        }
        MediaFileInfo target = null;
        if (albumList != null) {
            for (MediaAlbum album : albumList) {
                if (album.files == null) {
                    continue;
                }

                for (MediaFileInfo info : album.files) {
                    // Paths are compared ignoring case; a file already in the selection is not
                    // added twice.
                    if (path.equalsIgnoreCase(info.getPath())) {
                        if (selectedFiles.contains(info)) {
                            return;
                        }
                        target = info;
                        break;
                    }
                }
                if (target != null) {
                    break;
                }
            }
        }
        if (target == null) {
            // Files not found in any album get their info from the helper; if that also returns
            // null nothing is added.
            target = MediaPickHelper.findFileInfo(path, photo);
        }
        if (target != null) {
            addSelectedItem(target, null);
            selectedRecycler.getAdapter().notifyDataSetChanged();
            // Scrolls the strip to its end so the newly added item comes into view.
            selectedRecycler.smoothScrollToPosition(selectedFiles.size());
            updateSelectedCount();
        }
    }

    /**
     * Appends to the selection and updates the UI; the tick view, if given, shows the new 1-based
     * order at once, otherwise the visible grid is refreshed only when the item belongs to the
     * shown type.
     */
    private void addSelectedItem(MediaFileInfo info, CheckableItemView checkableItemView) {
        if (selectedFiles.isEmpty()) {
            // The next button changes style as the selection goes from empty to one item; the
            // removal paths switch it back.
            nextButton.setBackgroundResource(R.drawable.btn_purple_oval);
        }
        selectedFiles.add(info);
        boolean photo = info.getType() == 2;
        if (photo) {
            selectedVideoCount++;
        }

        // The drag hint appears at two items, the smallest selection that can be reordered.
        if (selectedFiles.size() == 2) {
            longPressTips.setVisibility(View.VISIBLE);
        }
        if (checkableItemView != null) {
            checkableItemView.setIndexText(String.valueOf(selectedFiles.size()));
        } else if (photo == showingPhotos) {
            MediaAdapter adapter;
            if (showingPhotos) {
                adapter = photoAdapter;
            } else {
                adapter = videoAdapter;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the counter text, e.g. 3 selected with selectedVideoCount 1 gives "2 Video / 1 Photo
     * selected" in the app's strings.
     */
    private void updateSelectedCount() {
        int videoCount = selectedFiles.size() - selectedVideoCount;
        selectCountText.setText(String.format(Locale.ENGLISH,
                "%d %s / %d %s %s", videoCount, getString(R.string.video),
                selectedVideoCount, getString(R.string.photo), getString(R.string.selected)));
    }

    /**
     * Required by TextWatcher; all handling happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Grid or list adapter for one media type; items points at an album's files or a filtered
     * copy, and it also handles taps, check toggles, the photo long-press preview and audio
     * preview changes.
     */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, CheckableItemView.CheckListener,
            ThumbnailPreviewer.ClickListener {

        private List<MediaFileInfo> items;
        private final int mediaType;
        private final int layoutId;
        private int previewWidth, previewHeight;
        private boolean longPressing;

        /**
         * The preview size is the screen minus 24 dp on each side; at 1080 x 1920 px and density 3
         * that is 936 x 1776 px.
         */
        MediaAdapter(int type) {
            mediaType = type;
            int padding = ActivityUtils.dpToPx(PickerActivity.this, 24) << 1;
            Point point = ActivityUtils.getScreenSize(PickerActivity.this);
            previewWidth = point.x - padding;
            previewHeight = point.y - padding;
            switch (mediaType) {
                case 2: {
                    layoutId = R.layout.item_picker_grid_photo;
                    break;
                }
                case 3: {
                    // The audio adapter makes the shared previewer, with itself as the listener
                    // that gets preview changes.
                    if (thumbnailPreviewer == null) {
                        thumbnailPreviewer = new ThumbnailPreviewer(this);
                    }
                    layoutId = R.layout.item_picker_line;
                    break;
                }
                default: {
                    layoutId = R.layout.item_picker_grid;
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new MediaViewHolder(view, mediaType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Bindings after finishing are skipped so no image loads start for a closing screen.
            if (isFinishing()) {
                return;
            }
            final MediaFileInfo item = items.get(position);
            final MediaViewHolder viewHolder = (MediaViewHolder) holder;
            boolean audio = mediaType == 3;
            if (viewHolder.nameView != null) {
                viewHolder.nameView.setText(item.getName());
            }
            if (viewHolder.durationView != null) {
                // Type 1 shows its duration, type 3 its duration and file size; other types hide
                // the label.
                if (item.getType() == 1) {
                    viewHolder.durationView.setText(item.getDuration());
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                } else if (item.getType() == 3) {
                    viewHolder.durationView.setText(item.getDuration());
                    viewHolder.durationView.append(" | ");
                    viewHolder.durationView.append(PackageUtils.formatSize(item.fileSize));
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.durationView.setVisibility(View.GONE);
                }
            }
            // Only layouts with a play view get the audio previewer and the right-hand button,
            // whose tag holds the item it opens.
            if (viewHolder.playView != null) {
                thumbnailPreviewer.show(viewHolder.playView, viewHolder.thumbView, viewHolder.barView, viewHolder.progressView, item);
                viewHolder.itemView.setTag(R.id.tagID_imageView, viewHolder.thumbView);
                viewHolder.rightView.setOnClickListener(this);
                viewHolder.rightView.setTag(item);
            }
            if (multiSelect) {
                // The listener is removed before setting the checked state, so restoring a
                // recycled row does not call onCheckedChanged and change the selection.
                viewHolder.checkable.setCheckListener(null);
                int index = selectedFiles.indexOf(item);
                if (index >= 0) {
                    // Shows the item's 1-based place in selectedFiles, e.g. the third selected
                    // item shows 3.
                    viewHolder.checkable.setIndexText(String.valueOf(index + 1));
                    viewHolder.checkable.setChecked(true);
                } else {
                    viewHolder.checkable.setChecked(false);
                }

                viewHolder.checkable.setCheckListener(this);
                viewHolder.checkable.setTag(item);
                viewHolder.checkable.setMaskVisibility(View.VISIBLE);
                // In multi-select the row's tag is the check view so a tap toggles it; otherwise
                // the tag is the item itself, which a tap opens.
                viewHolder.itemView.setTag(R.id.tagID_obj, viewHolder.checkable);
            } else {
                if (viewHolder.checkable != null) {
                    viewHolder.checkable.setMaskVisibility(View.GONE);
                }
                viewHolder.itemView.setTag(R.id.tagID_obj, item);
            }
            // The thumbnail is reloaded only when the path stored in the view's tag changes, so
            // the frequent full refreshes do not restart loads or flicker.
            if (!item.getPath().equals(viewHolder.thumbView.getTag(viewHolder.thumbView.getId()))) {
                viewHolder.thumbView.setTag(viewHolder.thumbView.getId(), item.getPath());
                if (audio) {
                    ImageLoader.with(PickerActivity.this)
                            .load(item.getPath())
                            .asBitmap()
                            .crossFade()
                            .thumbnail(new MusicThumbnail(item.getPath(), MyApplication.getAppContext()))
                            .placeholder(R.drawable.ic_music_thumb)
                            .into(viewHolder.thumbView);
                } else {
                    RequestBuilder<String, Bitmap> builder = ImageLoader.with(PickerActivity.this)
                            .load(item.getPath())
                            .asBitmap()
                            .crossFade()
                            .skipMemoryCache(false);
                    // Videos decode at the cell size with a frame thumbnail; photos decode square
                    // at the cell width.
                    if (mediaType == 1) {
                        builder.override(thumbWidth, thumbHeight)
                                .thumbnail(new VideoThumbnail(item.getPath(), MyApplication.getAppContext()))
                                .placeholder(R.drawable.ic_movie_thumb_pick);
                    } else {
                        builder.override(thumbWidth, thumbWidth)
                                .error(R.drawable.ic_photo_thumb);
                    }
                    builder.into(viewHolder.thumbView);
                }
            }
            // Photo thumbnails also take the long-press preview; the touch listener ends that
            // preview when the finger lifts.
            if (mediaType == 2) {
                viewHolder.thumbView.setOnTouchListener(this);
                viewHolder.thumbView.setOnLongClickListener(this);
                viewHolder.thumbView.setTag(R.id.tagID_obj, multiSelect ? viewHolder.checkable : item);
                viewHolder.thumbView.setOnClickListener(this);
            }
            viewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * With multi-select every tap toggles the tag's check view; otherwise the right button or
         * a grid cell opens the file, and an audio row's tap goes to the previewer.
         */
        @Override
        public void onClick(View v) {
            if (isFinishing()) {
                return;
            }
            if (multiSelect) {
                ((CheckableItemView) v.getTag(R.id.tagID_obj)).toggle();
            } else if (v.getId() == R.id.right) {
                MediaFileInfo info = (MediaFileInfo) v.getTag();
                if (info == null) {
                    return;
                }
                finishWithUri(Uri.fromFile(new File(info.getPath())));
            } else if (pickType == 3) {
                if (thumbnailPreviewer != null) {
                    thumbnailPreviewer.onClick((View) v.getTag(R.id.tagID_imageView));
                }
            } else {
                MediaFileInfo item = (MediaFileInfo) v.getTag(R.id.tagID_obj);
                if (item == null) {
                    return;
                }
                finishWithUri(Uri.fromFile(new File(item.getPath())));
            }
        }

        /**
         * Reacts to a row being checked or unchecked by the user, keeping selectedFiles, the
         * counters, the strip and the grid numbers in step.
         */
        @Override
        public void onCheckedChanged(CheckableItemView view, boolean checked) {
            if (view.getTag() instanceof MediaFileInfo) {
                MediaFileInfo info = (MediaFileInfo) view.getTag();
                if (checked) {
                    // At 100 selected items the new check is reverted instead of added.
                    if (selectedFiles.size() >= 100) {
                        // 警告的，最多只能选择100条
                        view.updateChecked(false, true);
                    } else {
                        addSelectedItem(info, view);
                    }
                } else {
                    selectedFiles.remove(info);
                    if (selectedFiles.isEmpty()) {
                        nextButton.setBackgroundResource(R.drawable.bg_oval_disable);
                    }
                    if (info.getType() == 2) {
                        --selectedVideoCount;
                    }
                    if (selectedFiles.size() == 1) {
                        longPressTips.setVisibility(View.INVISIBLE);
                    }
                    MediaAdapter adapter;
                    if (showingPhotos) {
                        adapter = photoAdapter;
                    } else {
                        adapter = videoAdapter;
                    }
                    // A full refresh renumbers the remaining checked rows, since the order of
                    // every item after the removed one moves down by one.
                    adapter.notifyDataSetChanged();
                }
                selectedRecycler.getAdapter().notifyDataSetChanged();
                selectedRecycler.smoothScrollToPosition(selectedFiles.size());
                updateSelectedCount();
            }
        }

        /**
         * Shows a large preview of a photo while it is held; returning true consumes the press so
         * no click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            String path = (String) v.getTag(v.getId());
            if (path != null) {
                longPressing = true;
                previewImage.setImageDrawable(null);
                ImageLoader.with(PickerActivity.this)
                        .load(path)
                        .override(previewWidth, previewHeight)
                        .dontTransform()
                        .skipMemoryCache(true)
                        .listener(new RequestListener<String, ImageDrawable>() {
                            @Override
                            public boolean onResourceReady(ImageDrawable resource, String model, Target<ImageDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The image is shown only if the finger is still down when it
                                // arrives; returning true means the listener has handled the
                                // display.
                                if (longPressing && previewImage != null) {
                                    previewImage.setVisibility(View.VISIBLE);
                                    previewImage.setImageDrawable(resource.getCurrent());
                                }
                                return true;
                            }

                            @Override
                            public boolean onLoadFailed(Exception e, String model, Target<ImageDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(previewImage);
                Analytics.trackEvent(pageName, "LongClick");
                return true;
            }
            return false;
        }

        /**
         * Ends the preview on release, cancel or an outside touch; returning false lets click and
         * long-click handling still see the event.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    longPressing = false;
                    if (previewImage.getVisibility() == View.VISIBLE) {
                        previewImage.setImageDrawable(null);
                        previewImage.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return false;
        }

        /**
         * Rebinds every row so play indicators follow the item now being previewed.
         */
        @Override
        public void onPreviewChanged(MediaFileInfo last, MediaFileInfo current) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row views; lookups a layout lacks come back null and onBindViewHolder checks for
     * them.
     */
    private class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView durationView;
        final TextView nameView;
        final ImageView playView;
        final ImageView rightView;
        final CheckableItemView checkable;
        final BarView barView;
        final ProgressView progressView;

        MediaViewHolder(View itemView, int type) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.icon);
            durationView = itemView.findViewById(R.id.duration);
            nameView = itemView.findViewById(R.id.name);
            playView = itemView.findViewById(R.id.ic_play);
            rightView = itemView.findViewById(R.id.right);
            barView = itemView.findViewById(R.id.barview);
            progressView = itemView.findViewById(R.id.progress_view);
            // Grid rows are sized to the computed cell (square for photos) and wrap the index text
            // and mask in a check view; audio rows have no check view.
            if (type != 3) {
                ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
                lp.width = thumbWidth;
                lp.height = type == 2 ? thumbWidth : thumbHeight;
                checkable = new CheckableItemView((TextView) itemView.findViewById(R.id.text), itemView.findViewById(R.id.mask));
            } else {
                checkable = null;
            }
        }
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView countView;
        final ImageView thumbView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            countView = itemView.findViewById(R.id.count);
            thumbView = itemView.findViewById(R.id.icon);
            // Album names turn white on the audio screen's dark panel.
            if (pickType == 3) {
                nameView.setTextColor(0xffffffff);
            }
        }
    }

    /**
     * Lists the current type's albums with their file count and first file as a thumbnail; a tap
     * opens that album.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private List<MediaAlbum> albums;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            return new AlbumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AlbumViewHolder db = (AlbumViewHolder) holder;
            MediaAlbum album = albums.get(position);
            // An album with no file list shows a blank count; an empty one clears its thumbnail so
            // a recycled row does not show another album's image.
            if (album.files != null) {
                db.countView.setText(String.valueOf(album.files.size()));
                if (!album.files.isEmpty()) {
                    MediaFileInfo mediaFileInfo = album.files.get(0);
                    if (!mediaFileInfo.getPath().equals(db.thumbView.getTag(db.thumbView.getId()))) {
                        db.thumbView.setTag(db.thumbView.getId(), mediaFileInfo.getPath());
                        RequestBuilder<String, Bitmap> builder = ImageLoader.with(PickerActivity.this)
                                .load(mediaFileInfo.getPath())
                                .asBitmap()
                                .crossFade()
                                .skipMemoryCache(false);
                        if (mediaFileInfo.getType() == 1) {
                            builder.thumbnail(new VideoThumbnail(mediaFileInfo.getPath(), MyApplication.getAppContext()))
                                    .placeholder(R.drawable.ic_movie_thumb);
                        } else if (mediaFileInfo.getType() == 3) {
                            builder.thumbnail(new MusicThumbnail(mediaFileInfo.getPath(), MyApplication.getAppContext()))
                                    .placeholder(R.drawable.ic_music_thumb);
                        }
                        builder.into(db.thumbView);
                    }
                } else {
                    db.thumbView.setImageDrawable(null);
                }
            } else {
                db.countView.setText(null);
            }
            db.nameView.setText(album.name);
            db.itemView.setOnClickListener(this);
            // The position is kept in a tag so the shared click listener knows which album was
            // tapped.
            db.itemView.setTag(R.id.tagID_int, position);
        }

        @Override
        public int getItemCount() {
            return albums != null ? albums.size() : 0;
        }

        @Override
        public void onClick(View v) {
            if (isFinishing() || v.getTag(R.id.tagID_int) == null) {
                return;
            }
            // Tapping an album closes the panel and loads that album into the grid.
            if (albumLayout != null && albumLayout.getVisibility() == View.VISIBLE) {
                albumLayout.setVisibility(View.GONE);
            }
            selectAlbumItem(albums, (Integer) v.getTag(R.id.tagID_int));
        }
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder implements SelectedItemTouchCallback.SelectedItemViewHolder {
        final View deleteView;
        final ImageView iconView;
        final TextView durationView;

        SelectedViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.delete);
            iconView = itemView.findViewById(R.id.icon);
            durationView = itemView.findViewById(R.id.duration);
        }

        /**
         * Called by the strip's touch callback for the held item; vibrates for 100 ms, and any
         * failure is only logged.
         */
        @Override
        public void onItemSelected() {
            try {
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Shows selectedFiles in the strip; the delete button removes an entry and drags swap entries,
     * both keeping the grid's numbering in step.
     */
    private class SelectedAdapter extends RecyclerView.Adapter<SelectedViewHolder> implements
            View.OnClickListener, SelectedItemTouchCallback.ItemMoveListener {

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_video, parent, false);
            return new SelectedViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            MediaFileInfo info = selectedFiles.get(position);
            // Thumbnails use the same path-tag check as the grid; photos get no video frame or
            // placeholder, and a failed load shows an icon for its type.
            if (!info.getPath().equals(holder.iconView.getTag(holder.iconView.getId()))) {
                holder.iconView.setTag(holder.iconView.getId(), info.getPath());
                ImageLoader.with(PickerActivity.this)
                        .load(info.getPath())
                        .asBitmap()
                        .crossFade()
                        .skipMemoryCache(false)
                        .thumbnail(info.getType() == 2 ? null : new VideoThumbnail(info.getPath(), MyApplication.getAppContext()))
                        .placeholder(info.getType() == 2 ? 0 : R.drawable.ic_movie_thumb)
                        .error(info.getType() == 2 ? R.drawable.ic_photo_thumb : R.drawable.ic_movie_thumb)
                        .into(holder.iconView);
            }
            if (info.getType() == 2) {
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.durationView.setText(info.getDuration());
                holder.durationView.setVisibility(View.VISIBLE);
            }
            holder.deleteView.setTag(info);
            holder.deleteView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return selectedFiles != null ? selectedFiles.size() : 0;
        }

        /**
         * Removes the tapped entry, updates the button style, counters and hint as the check path
         * does, animates the removal and refreshes the grid so ticks and numbers update.
         */
        @Override
        public void onClick(View v) {
            if (isFinishing() || v.getTag() == null) {
                return;
            }
            MediaFileInfo info = (MediaFileInfo) v.getTag();
            int index = selectedFiles.indexOf(info);
            if (index == -1) {
                return;
            }
            selectedFiles.remove(index);
            if (selectedFiles.isEmpty()) {
                nextButton.setBackgroundResource(R.drawable.bg_oval_disable);
            }
            if (info.getType() == 2) {
                --selectedVideoCount;
            }
            updateSelectedCount();
            if (selectedFiles.size() == 1) {
                longPressTips.setVisibility(View.INVISIBLE);
            }
            notifyItemRemoved(index);
            MediaAdapter adapter;
            if (showingPhotos) {
                adapter = photoAdapter;
            } else {
                adapter = videoAdapter;
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Swaps the two entries in selectedFiles, so the order passed to CutActivity follows the
         * drag, then refreshes the grid so the shown indices match.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            Collections.swap(selectedFiles, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            MediaAdapter adapter;
            if (showingPhotos) {
                adapter = photoAdapter;
            } else {
                adapter = videoAdapter;
            }
            adapter.notifyDataSetChanged();
        }
    }


}
