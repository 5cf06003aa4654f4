/*
 * Shows a fixed message with a spinner over it, both centred. The downloading flag is kept in a
 * field, so setDownloading called before the view exists still takes effect when onCreateView
 * applies it; once the view exists, each call shows or hides the spinner at once.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.music.MusicListAdapter;

/**
 * The music picker's online tab. No music server can be reached from this program, so the tab says
 * there is no connection; a running download (MUSIC_DOWNLOAD_START/END) shows as a spinner.
 */
public class OnlineMusicFragment extends Fragment {
    private MusicListAdapter.OnMusicSelectedListener listener;
    private ProgressBar progress;
    /**
     * Lives in the fragment, not in the view, so it also survives the view being rebuilt.
     */
    private boolean downloading;

    public void setOnMusicSelectedListener(MusicListAdapter.OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        TextView empty = new TextView(inflater.getContext());
        empty.setText(R.string.durec_no_internet_connection);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Applies any state set before the view existed.
        setDownloading(downloading);
        return root;
    }

    public void onPageShown() {
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        // Null until onCreateView has run; the flag is still stored then.
        if (progress != null) {
            progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        }
    }
}
