/*
 * RecyclerView adapter base that places an optional header at position 0 and an optional footer at
 * the last position, with the item list between them. Creating, binding and recycling are routed
 * through view types -2 (header), -3 (footer) and -1 (items). Subclasses implement
 * createItemViewHolder and bindItem, and override the header and footer hooks, which default to
 * null or no-op. A header exists when getHeader() is non-null, and a footer when getFooter() is
 * non-null and footerEnabled is true. With three items, a header and a footer, getItemCount is 5
 * and the footer sits at position 4.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 *
 * @param <VH> The class of the ViewHolder to use.
 * @param <H>  The model of the header
 * @param <T>  The model of the items
 * @param <F>  The model of the footer
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder,H, T,F> extends RecyclerView.Adapter<VH> {

    private H header;
    private F footer;
    private List<T> items = Collections.emptyList();
    private boolean footerEnabled = true;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than -2 or -3, including types a subclass returns from getItemViewType,
        // goes to createItemViewHolder.
        if (isHeaderType(viewType)){
            return createHeaderViewHolder(parent, viewType);
        } else if (isFooterType(viewType)){
            return createFooterViewHolder(parent, viewType);
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position);
        } else if (isFooterPosition(position)) {
            bindFooter(holder, position);
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        if (isHeaderPosition(position)) {
            bindHeaderWithPayloads(holder, position, payloads);
        } else if (isFooterPosition(position)) {
            bindFooterWithPayloads(holder, position, payloads);
        } else {
            bindItemWithPayloads(holder, position, payloads);
        }
    }

    /**
     * Payload binds fall back to a full bind unless a subclass overrides them.
     */
    protected void bindItemWithPayloads(VH holder, int position, List<Object> payloads) {
        bindItem(holder, position);
    }

    protected void bindFooterWithPayloads(VH holder, int position, List<Object> payloads) {
        bindFooter(holder, position);
    }

    protected void bindHeaderWithPayloads(VH holder, int position, List<Object> payloads) {
        bindHeader(holder, position);
    }

    @Override
    public final void onViewRecycled(VH holder) {
        // getAdapterPosition is RecyclerView.NO_POSITION (-1) for a holder no longer bound to
        // data; that value matches neither header nor footer, so it is routed to onItemRecycled.
        int position = holder.getAdapterPosition();
        if (isHeaderPosition(position)) {
            onHeaderRecycled(holder);
        } else if (isFooterPosition(position)) {
            onFooterRecycled(holder);
        } else {
            onItemRecycled(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return -2;
        } else if (isFooterPosition(position)) {
            return -3;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        if (hasHeader()) {
            count += 1;
        }
        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    public H getHeader() { return header; }

    public T getItem(int position) {
        // Adapter positions count the header, so with a header, position 1 maps to items.get(0);
        // the shift applies only while the list is non-empty.
        if (hasHeader() && hasItems()) {
            position--;
        }
        return items.get(position);
    }

    public int getDataCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public F getFooter() { return footer; }

    public void setItems(List<T> items) {
        // Null is rejected with IllegalArgumentException; the list is stored as given and no
        // notify call is made, so callers must notify the adapter themselves.
        checkNotNull(items);
        this.items = items;
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // Derived from the live count, so disabling the footer or emptying the list moves or
        // removes the footer position at once.
        final int lastPosition = getItemCount() - 1;
        return hasFooter() && position == lastPosition;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && footerEnabled;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Returns null by default, so any subclass that supplies a header or footer must override the
     * matching factory.
     */
    protected VH createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected VH createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract void bindItem(VH holder, int position);

    protected void bindHeader(VH holder, int position) {
    }

    protected void bindFooter(VH holder, int position) {
    }

    protected void onHeaderRecycled(VH holder) {
    }

    protected void onFooterRecycled(VH holder) {
    }

    protected void onItemRecycled(VH holder) {
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == -2;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == -3;
    }

    private void checkNotNull(List<T> items) {
        //noinspection ConstantConditions
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }

}
