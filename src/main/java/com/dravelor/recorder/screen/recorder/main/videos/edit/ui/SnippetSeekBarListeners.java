package com.dravelor.recorder.screen.recorder.main.videos.edit.ui;

/**
 * The snippet bar's snippet and its listeners: the snippet under the centre line (selected,
 * left, changed), the centre's time as the bar scrolls, and a snippet's edge being dragged
 * (which: 0 left, 1 right).
 */
public class SnippetSeekBarListeners {

    /** A marked range of the timeline, in ms. */
    public static class Snippet {
        public long id;
        public long startTime;
        public long endTime;
    }

    public interface CenterSnippetListener {
        default void onSnippetSelected(Snippet snippet) {
        }

        default void onSnippetDeselected(Snippet snippet) {
        }

        default void onSnippetUnselected(Snippet snippet) {
        }

        default void onSnippetUpdated(Snippet snippet) {
        }

        default void onSnippetReleased(Snippet snippet) {
        }

        default void onSnippetDragged(Snippet snippet) {
        }
    }

    public interface CenterValueListener {
        void onCenterValueChanged(long time);
    }

    public interface SnippetSlideListener {
        default void onSlideStart(int which) {
        }

        default void onSlide(int which, long time) {
        }

        default void onSliding(int which, long time) {
        }

        default void onSlideUpdate(int which, long time) {
        }

        default void onSlideEnd(int which) {
        }
    }
}
