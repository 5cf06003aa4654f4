/*
 * Keeps a list of snippets on a timeline of duration ms and links it to a horizontally scrolling
 * thumbnail strip. Strip scrolling and setCenter drive each other through a shared pixels-per-ms
 * scale (slotWidth * count / duration), with the syncing flag breaking the loop. Every centre
 * change or snippet edit ends in updateSelection, which picks the first snippet covering the
 * centre and reports changes. Snippets are drawn over the thumbnails in dispatchDraw. setDuration,
 * setDecoration and initDecoration must come before mapping or drawing do anything useful.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A scrolling strip of thumbnails over the timeline [0, duration] (ms) with marked snippets and a
 * centre line: the time under the centre line is the centre value, and the snippet under it is
 * the selected one. With the occupy check, snippets may not overlap.
 */
public class SnippetSeekBarContainer extends FrameLayout {
    /**
     * Kept sorted by startTime after every add and update, so updateSelection, findInsertIndex and
     * findFreeTime can scan in order.
     */
    private final List<SnippetSeekBarListeners.Snippet> snippets = new ArrayList<>();
    private final RecyclerView strip;
    private final Paint paint = new Paint();
    private long duration;
    private long centerValue;
    /**
     * Ids start at 1 and only grow, so the -1 passed as ignoreId never matches a snippet, and
     * removed ids are not reused.
     */
    private long nextId = 1;
    private boolean occupyCheck;
    /**
     * Scrolling the strip in setCenter triggers onScrolled, and onScrolled calls setCenter. The
     * flag is set while either one runs so neither drives the other again.
     */
    private boolean syncing;
    private int slotWidth = 120;
    private int lineWidth = 4;
    private SnippetSeekBarListeners.Snippet selected;
    private SnippetDecoration.DecorationProvider decoration;
    private SnippetSeekBarListeners.CenterSnippetListener snippetListener;
    private SnippetSeekBarListeners.CenterValueListener valueListener;
    private SnippetSeekBarListeners.SnippetSlideListener slideListener;

    public SnippetSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        strip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0 && !syncing) {
                    // The strip is slotWidth * count px long, and the time is offset / length *
                    // duration. With 120 px slots, 10 slots, a 60000 ms duration and an offset of
                    // 300 px, the centre is 15000 ms. The multiplication comes before the division
                    // to keep precision.
                    long total = (long) slotWidth * Math.max(1, decoration == null ? 1 : decoration.getCount());
                    syncing = true;
                    setCenter(duration * recyclerView.computeHorizontalScrollOffset() / Math.max(1, total), true);
                    syncing = false;
                }
            }
        });
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNeedOccupyChecker(boolean check) {
        occupyCheck = check;
    }

    /** The thumbnail slot width; the bar's height and margin come from its layout. */
    public void setLayoutDimensions(int slotWidth, int height, int margin) {
        this.slotWidth = slotWidth;
    }

    /** The width of the snippets' outline and of their side handles (at least the min width). */
    public void setSnippetDimensions(int lineWidth, int sideWidth, int sideMinWidth) {
        this.lineWidth = Math.max(1, lineWidth);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCenterSnippetListener(SnippetSeekBarListeners.CenterSnippetListener l) {
        snippetListener = l;
    }

    public void setCenterValueChangeListener(SnippetSeekBarListeners.CenterValueListener l) {
        valueListener = l;
    }

    public void setSlideListener(SnippetSeekBarListeners.SnippetSlideListener l) {
        slideListener = l;
    }

    public void setDecoration(SnippetDecoration.DecorationProvider provider) {
        decoration = provider;
    }

    public void initDecoration() {
        // The adapter captures the decoration and slotWidth at this call, so setDecoration and
        // setLayoutDimensions must come first.
        strip.setAdapter(new SnippetDecoration.Adapter(decoration, slotWidth));
    }

    public void refresh() {
        if (strip.getAdapter() != null) {
            strip.getAdapter().notifyDataSetChanged();
        }
        updateSelection();
        invalidate();
    }

    /** Moves the centre line to the time (playback does this). */
    public void setSnippetSeekBarCenterValue(long time) {
        setCenter(time, false);
    }

    private void setCenter(long time, boolean fromUser) {
        // While duration is 0 the centre stays at 0 and the strip is not scrolled.
        centerValue = Math.max(0, Math.min(duration, time));
        if (!syncing && duration > 0) {
            long total = (long) slotWidth * Math.max(1, decoration == null ? 1 : decoration.getCount());
            syncing = true;
            // Scrolls by the difference between the target offset and the current one. A centre of
            // 15000 in the example above targets 300 px. The scroll is skipped when called from
            // onScrolled, since the strip is already there.
            strip.scrollBy((int) (centerValue * total / duration) - strip.computeHorizontalScrollOffset(), 0);
            syncing = false;
        }
        // Playback passes fromUser false, so only user-driven moves reach the value listener.
        if (fromUser && valueListener != null) {
            valueListener.onCenterValueChanged(centerValue);
        }
        updateSelection();
        invalidate();
    }

    private void updateSelection() {
        SnippetSeekBarListeners.Snippet now = null;
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            // Ends are inclusive and the list is sorted, so at a shared edge the earlier snippet
            // wins. With [0,1000] and [1000,2000] and the centre at 1000, the first one is
            // selected.
            if (snippet.startTime <= centerValue && centerValue <= snippet.endTime) {
                now = snippet;
                break;
            }
        }
        // The listener hears only changes. A snippet losing the selection gets both
        // onSnippetDeselected and onSnippetUnselected before the new one gets onSnippetSelected.
        if (now == selected) {
            return;
        }
        SnippetSeekBarListeners.Snippet old = selected;
        selected = now;
        if (snippetListener != null) {
            if (old != null) {
                snippetListener.onSnippetDeselected(old);
                snippetListener.onSnippetUnselected(old);
            }
            if (now != null) {
                snippetListener.onSnippetSelected(now);
            }
        }
    }

    private boolean isFree(long start, long end, long ignoreId) {
        // Bounds are checked even with the occupy check off, and zero-length or reversed ranges
        // are refused. The overlap test treats ranges as half-open, so [0,1000] and [1000,2000]
        // may both exist.
        if (start < 0 || end > duration || start >= end) {
            return false;
        }
        if (!occupyCheck) {
            return true;
        }
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            if (snippet.id != ignoreId && start < snippet.endTime && snippet.startTime < end) {
                return false;
            }
        }
        return true;
    }

    public boolean canAddSnippet(long start, long length) {
        return isFree(start, start + length, -1);
    }

    /** Marks [start, start + length]; returns the new snippet's id. */
    public long addSnippet(long start, long length) {
        // No free check happens here, so callers test with canAddSnippet first. The end is clipped
        // to the duration: start 59500 with length 1000 in 60000 ends at 60000.
        SnippetSeekBarListeners.Snippet snippet = new SnippetSeekBarListeners.Snippet();
        snippet.id = nextId++;
        snippet.startTime = start;
        snippet.endTime = Math.min(duration, start + length);
        snippets.add(snippet);
        Collections.sort(snippets, new Comparator<SnippetSeekBarListeners.Snippet>() {
            @Override
            public int compare(SnippetSeekBarListeners.Snippet a, SnippetSeekBarListeners.Snippet b) {
                return Long.compare(a.startTime, b.startTime);
            }
        });
        // refresh rebinds the thumbnails, reselects the snippet under the centre and redraws.
        refresh();
        return snippet.id;
    }

    /** Marks a second (or what is free) from the time; null when nothing is free there. */
    public SnippetSeekBarListeners.Snippet addSnippetAt(long time) {
        return addSnippetAt(time, 1000);
    }

    private SnippetSeekBarListeners.Snippet addSnippetAt(long time, long length) {
        // The end is cut at the duration and at the first later snippet's start. With [1500,3000]
        // present, time 1000 and length 1000 give a 500 ms snippet. When a snippet starts exactly
        // at the time, the end equals the start and isFree returns null.
        long end = Math.min(duration, time + length);
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            if (snippet.startTime >= time) {
                end = Math.min(end, snippet.startTime);
            }
        }
        if (!isFree(time, end, -1)) {
            return null;
        }
        long id = addSnippet(time, end - time);
        return getSnippetById(id);
    }

    private SnippetSeekBarListeners.Snippet getSnippetById(long id) {
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            if (snippet.id == id) {
                return snippet;
            }
        }
        return null;
    }

    public void updateSnippet(long id, long start, long end) {
        SnippetSeekBarListeners.Snippet snippet = getSnippetById(id);
        // Passing id as ignoreId lets a snippet overlap its own old range. An invalid range leaves
        // the snippet unchanged and tells no one.
        if (snippet != null && isFree(start, end, id)) {
            snippet.startTime = start;
            snippet.endTime = end;
            // The start may have changed, so the list is re-sorted.
            Collections.sort(snippets, new Comparator<SnippetSeekBarListeners.Snippet>() {
                @Override
                public int compare(SnippetSeekBarListeners.Snippet a, SnippetSeekBarListeners.Snippet b) {
                    return Long.compare(a.startTime, b.startTime);
                }
            });
            if (snippetListener != null) {
                snippetListener.onSnippetUpdated(snippet);
            }
            refresh();
        }
    }

    public void removeSnippet(long id) {
        SnippetSeekBarListeners.Snippet snippet = getSnippetById(id);
        if (snippet != null) {
            snippets.remove(snippet);
            // If the removed snippet was selected, refresh makes updateSelection report its
            // deselection.
            refresh();
        }
    }

    /** The snippet the time falls in, or null. */
    public SnippetSeekBarListeners.Snippet findSnippetAt(long time) {
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            if (snippet.startTime <= time && time <= snippet.endTime) {
                return snippet;
            }
        }
        return null;
    }

    /** Whether no snippet covers the time. */
    public boolean canOccupy(long time) {
        // Ends are inclusive, so a time equal to a snippet's end counts as covered.
        return findSnippetAt(time) == null;
    }

    /** The snippets under the centre line. */
    public List<SnippetSeekBarListeners.Snippet> getCenterSnippets() {
        List<SnippetSeekBarListeners.Snippet> found = new ArrayList<>();
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            if (snippet.startTime <= centerValue && centerValue <= snippet.endTime) {
                found.add(snippet);
            }
        }
        return found;
    }

    /** Moves the centre line as the user would. */
    public void moveCenterTo(long time) {
        setCenter(time, true);
    }

    public List<SnippetSeekBarListeners.Snippet> getAllSnippets() {
        // The copy protects the list's order, but the Snippet objects are the same ones. Changing
        // their fields skips sorting and checks.
        return new ArrayList<>(snippets);
    }

    public SnippetSeekBarListeners.Snippet getSelectedSnippet() {
        return selected;
    }

    public int getSelectedIndex() {
        return snippets.indexOf(selected);
    }

    /** Marks the length from the centre line on (what is free of it); returns the id, -1 if none. */
    public long addSnippetAtCenter(long length) {
        SnippetSeekBarListeners.Snippet snippet = addSnippetAt(centerValue, length);
        return snippet == null ? -1 : snippet.id;
    }

    /** The snippet with the id, or null. */
    public SnippetSeekBarListeners.Snippet getSnippet(long id) {
        return getSnippetById(id);
    }

    /** The snippet at the index, or null outside the list. */
    public SnippetSeekBarListeners.Snippet getSnippet(int index) {
        return index >= 0 && index < snippets.size() ? snippets.get(index) : null;
    }

    /** The index a snippet starting at the time would get. */
    public int findInsertIndex(int time) {
        int index = 0;
        // A snippet with an equal start is placed after the new index, so the new one goes before
        // it.
        while (index < snippets.size() && snippets.get(index).startTime < time) {
            index++;
        }
        return index;
    }

    /** Whether a gap of the length is left anywhere. */
    public boolean hasFreeSpace(long length) {
        return findFreeTime(length) >= 0;
    }

    /** The start of the first gap of the length, from the centre on, then from 0; -1 when none. */
    public long findFreeTime(long length) {
        // The scan starts at the centre, then at 0. Snippets ending at or before the time are
        // skipped. The walk stops at a gap of at least the length, capped at what remains to the
        // duration. Otherwise the time jumps past the snippet. With duration 10000, snippets
        // [0,2000] and [2500,6000], the centre at 1000 and length 1000, the time goes 2000, then
        // 6000, and 6000 is returned.
        long[] starts = {centerValue, 0};
        for (long from : starts) {
            long time = from;
            for (SnippetSeekBarListeners.Snippet snippet : snippets) {
                if (snippet.endTime <= time) {
                    continue;
                }
                if (snippet.startTime - time >= Math.min(length, duration - time)) {
                    break;
                }
                time = Math.max(time, snippet.endTime);
            }
            if (time < duration) {
                return time;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (duration <= 0) {
            return;
        }
        // The same scale as the scroll mapping. The offset puts the centre value at the view's
        // horizontal middle. With 0.02 px/ms, the centre at 15000 and a width of 800, the offset
        // is 100, so [20000,25000] is drawn from 500 to 600.
        float perMs = (float) slotWidth * Math.max(1, decoration == null ? 1 : decoration.getCount()) / duration;
        float offset = getWidth() / 2f - centerValue * perMs;
        for (SnippetSeekBarListeners.Snippet snippet : snippets) {
            paint.setColor(snippet == selected ? 0x99F27128 : 0x661BDD88);
            canvas.drawRect(offset + snippet.startTime * perMs, 0, offset + snippet.endTime * perMs, getHeight(), paint);
        }
        paint.setColor(0xFFFFFFFF);
        // The centre line is drawn last, above the snippets, lineWidth px wide.
        canvas.drawRect(getWidth() / 2f - lineWidth / 2f, 0, getWidth() / 2f + lineWidth / 2f, getHeight(), paint);
    }
}
