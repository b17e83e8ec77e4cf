/*
 * Lays out the header at position 0 when there is one, then the items, then the footer at the last
 * position. getItemViewType picks the kind of row, onCreateViewHolder asks the subclass for the
 * matching holder, and binding is left entirely to the subclass with unshifted positions.
 */
package com.draritro.autochangewallpaper.marketing;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter for a list of items with an optional header row before them and an
 * optional footer row after them. Every holder, header and footer included, is bound through
 * bindItemViewHolder with its adapter position.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private List<T> items;
    private boolean header;
    private boolean footer;

    public HeaderFooterAdapter(List<T> items, boolean header, boolean footer) {
        this.items = items;
        this.header = header;
        this.footer = footer;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Maps an adapter position to its item: with a header, position 1 is item 0.
     */
    public T getItem(int position) {
        // Only valid for item positions. With 3 items, a header and a footer, positions 1 to 3 map
        // to items 0 to 2.
        return items.get(header ? position - 1 : position);
    }

    @Override
    public int getItemCount() {
        // With 3 items, a header and a footer this gives 5.
        return items.size() + (header ? 1 : 0) + (footer ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first. So with no items and both rows, position 0 is the header
        // and position 1 the footer.
        if (header && position == 0)
            return TYPE_HEADER;
        if (footer && position == getItemCount() - 1)
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER)
            return createHeaderViewHolder(inflater, parent);
        if (viewType == TYPE_FOOTER)
            return createFooterViewHolder(inflater, parent);
        return createItemViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions are passed through unchanged. The subclass must check the view type, or use
        // getItem, to tell a header or footer from an item.
        bindItemViewHolder(holder, position);
    }
}
