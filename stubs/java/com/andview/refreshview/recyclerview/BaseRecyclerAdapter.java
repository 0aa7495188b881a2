// Stand-in for XRefreshView's BaseRecyclerAdapter: the items of a subclass, with an optional header view and load-more footer.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;

/**
 * Rows are an optional header at position 0, the subclass's items, then an optional footer, so
 * positions are shifted by start() before reaching the subclass. Header and footer get the types
 * -3 and -1, so item types must avoid those values. Their holders wrap the stored views and are
 * never bound. When the list's parent is an XRefreshView, a single observer hides its empty view
 * once there are items.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = -3, FOOTER = -1;
    private View header, footer;
    private boolean observed;

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /** Inflates layoutId as the first row of recyclerView and returns it. */
    public View setHeaderView(int layoutId, RecyclerView recyclerView) {
        header = LayoutInflater.from(recyclerView.getContext()).inflate(layoutId, recyclerView, false);
        notifyDataSetChanged();
        return header;
    }

    /** The last row: the footer that shows while a page loads. */
    public void setCustomLoadMoreView(View footerView) {
        footer = footerView;
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        footer = null;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return footer;
    }

    private int start() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return start() + getAdapterItemCount() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        position -= start();
        if (position < 0) return HEADER;
        return position < getAdapterItemCount() ? getAdapterItemViewType(position) : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER || viewType == FOOTER) {
            return new RecyclerView.ViewHolder(viewType == HEADER ? header : footer) {
            };
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        position -= start();
        if (position >= 0 && position < getAdapterItemCount()) onBindViewHolder((VH) holder, position, true);
    }

    /** In an XRefreshView, items arriving hide its empty view. */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (observed || !(recyclerView.getParent() instanceof XRefreshView)) return;
        observed = true;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getAdapterItemCount() > 0 && recyclerView.getParent() instanceof XRefreshView) {
                    ((XRefreshView) recyclerView.getParent()).enableEmptyView(false);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }
}
