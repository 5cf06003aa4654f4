/*
 * Supplies thumbnails for the snippet bar's RecyclerView. Adapter creates one fixed-width
 * ImageView slot per item, takes the item count from the provider and hands each bound slot to it.
 * The provider's defaults chain onBind to bindSlot to requestThumbnail to loadThumbnail, and
 * getCount to getSlotCount, so an implementation can override whichever step it names and the
 * earlier steps forward to it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The thumbnails under the snippet bar: the provider says how many slots there are and fills a
 * slot's image (usually later, from a frame extractor); the screens name the fill step
 * differently, each overriding one of them.
 */
public class SnippetDecoration {

    public interface DecorationProvider {
        /**
         * When neither count method is overridden the count is 0 and the strip stays empty.
         */
        default int getCount() {
            return getSlotCount();
        }

        default int getSlotCount() {
            return 0;
        }

        default void onBind(ThumbnailSlot slot, int position) {
            bindSlot(slot, position);
        }

        default void bindSlot(ThumbnailSlot slot, int position) {
            requestThumbnail(slot, position);
        }

        default void requestThumbnail(ThumbnailSlot slot, int position) {
            loadThumbnail(slot, position);
        }

        /**
         * The end of the chain; it does nothing unless overridden.
         */
        default void loadThumbnail(ThumbnailSlot slot, int position) {
        }
    }

    public static class ThumbnailSlot extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public int position;
        /**
         * boundPosition and loadingIndex start at -1 and are never written by Adapter; they are
         * left to the provider.
         */
        public int boundPosition = -1;
        public int loadingIndex = -1;

        public ThumbnailSlot(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            // CENTER_CROP fills the slot and crops frames whose aspect ratio differs.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    static class Adapter extends RecyclerView.Adapter<ThumbnailSlot> {
        private final DecorationProvider provider;
        private final int slotWidth;

        Adapter(DecorationProvider provider, int slotWidth) {
            this.provider = provider;
            this.slotWidth = slotWidth;
        }

        @Override
        public ThumbnailSlot onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Each slot is slotWidth wide and as tall as the parent, so the strip is slotWidth *
            // count long. SnippetSeekBarContainer uses the same product to map scroll offsets to
            // time.
            view.setLayoutParams(new RecyclerView.LayoutParams(slotWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ThumbnailSlot(view);
        }

        @Override
        public void onBindViewHolder(ThumbnailSlot slot, int position) {
            // The slot records the position it now shows before the provider runs, because
            // RecyclerView reuses slots for other positions.
            slot.position = position;
            provider.onBind(slot, position);
        }

        @Override
        public int getItemCount() {
            return provider.getCount();
        }
    }
}
