/*
 * Gives each strip position an ImageView for startMs plus one second per position. A cached frame
 * is shown at once; otherwise the frame is extracted on a shared background thread. The result
 * returns through a main-looper handler, which caches it and sets it only if the view's tag still
 * holds that time, because recycled views move on. frameAt maps a time on the joined clips to one
 * clip and an offset inside it.
 */
package com.dravelor.recorder.audio.videoeditor.edit.addtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The text tool's frame strip: one cell per second of the kept range (items are placeholders, one
 * per cell), each showing the frame at its time; visibleCount cells fill the screen's width.
 */
public class TextEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final long CELL_MS = 1000;
    /**
     * Static and single-threaded, so all adapters share one queue and frames are extracted one at
     * a time, in request order.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final Context context;
    private final List<String> paths;
    private final List<Integer> durations;
    private final List<Object> items = new ArrayList<>();
    /**
     * Keyed by absolute ms and holding at most 60 bitmaps, because sizeOf is not overridden.
     */
    private final LruCache<Long, Bitmap> frames = new LruCache<>(60);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int visibleCount = 3;
    private long startMs;
    private int selectedIndex;

    public TextEditAdapter(Context context, List<String> paths, List<Integer> durations) {
        this.context = context;
        this.paths = paths;
        this.durations = durations;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public int getCellWidth() {
        // Screen width over visibleCount; for example, 1080 px and 3 give 360 px cells.
        return context.getResources().getDisplayMetrics().widthPixels / visibleCount;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(getCellWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageView view = (ImageView) holder.itemView;
        final long at = startMs + position * CELL_MS;
        view.setTag(at);
        Bitmap frame = frames.get(at);
        view.setImageBitmap(frame);
        // Without paths the cell stays blank (a null bitmap) and nothing is queued.
        if (frame != null || paths == null || paths.isEmpty()) {
            return;
        }
        LOADER.execute(() -> {
            final Bitmap taken = frameAt(at);
            handler.post(() -> {
                // A failed extraction is not cached, so the next bind tries again.
                if (taken != null) {
                    frames.put(at, taken);
                }
                if (Long.valueOf(at).equals(view.getTag())) {
                    view.setImageBitmap(taken);
                }
            });
        });
    }

    /** The frame at ms of the joined clips, scaled to a cell. */
    private Bitmap frameAt(long ms) {
        int clip = 0;
        // Walks the clip durations. With clips of 4000 and 6000, ms 5500 skips the first clip and
        // becomes 1500 in clip 1; the last clip takes any remainder.
        while (durations != null && clip < durations.size() - 1 && ms >= durations.get(clip)) {
            ms -= durations.get(clip++);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths.get(Math.min(clip, paths.size() - 1)));
            // getFrameAtTime takes microseconds, hence the factor of 1000.
            Bitmap frame = retriever.getFrameAtTime(ms * 1000);
            // Scaled to the cell width with the aspect ratio kept: a 1920 x 1080 frame in a 360 px
            // cell becomes 360 x 202.
            return frame == null ? null : Bitmap.createScaledBitmap(frame, getCellWidth(), Math.max(1, getCellWidth() * frame.getHeight() / frame.getWidth()), true);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
