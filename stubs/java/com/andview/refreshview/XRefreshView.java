// Stand-in for XRefreshView: pull down past the header's height refreshes, reaching the list's end loads more, an empty view can stand in for the list.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {
    private View content, header, emptyView;
    private SimpleXRefreshListener listener;
    private boolean loadEnable, emptyShown, refreshing, loading, dragging;
    private int pinnedTime = 1000;
    private float downX, downY;
    private final int touchSlop, refreshHeight;
    private final Runnable collapse = new Runnable() {
        @Override
        public void run() {
            setHeaderHeight(0);
            if (header instanceof IHeaderCallBack) ((IHeaderCallBack) header).onStateNormal();
        }
    };

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Only a RecyclerView child gets the load-more check in this stub. The real XRefreshView
        // also loads more under other content views, such as ListView and ScrollView.
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore(recyclerView);
                }
            });
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
    }

    /** How long the finished header stays before it folds away, in ms. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /** Horizontal moves always pass to the children here. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void setCustomHeaderView(View headerView) {
        if (header != null) removeView(header);
        header = headerView;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setEmptyView(View view) {
        if (emptyView != null) removeView(emptyView);
        emptyView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        enableEmptyView(emptyShown);
    }

    public void setEmptyView(int layoutId) {
        setEmptyView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    /** true: the empty view shows instead of the list. */
    public void enableEmptyView(boolean enable) {
        emptyShown = enable && emptyView != null;
        if (emptyView != null) emptyView.setVisibility(emptyShown ? VISIBLE : GONE);
        if (content != null) content.setVisibility(emptyShown ? GONE : VISIBLE);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        if (!refreshing) return;
        refreshing = false;
        if (header instanceof IHeaderCallBack) ((IHeaderCallBack) header).onStateFinish();
        postDelayed(collapse, pinnedTime);
    }

    public void stopLoadMore() {
        loading = false;
        View footer = footer();
        if (footer instanceof IFooterCallBack) ((IFooterCallBack) footer).onStateFinish();
    }

    private View footer() {
        RecyclerView.Adapter<?> adapter = content instanceof RecyclerView ? ((RecyclerView) content).getAdapter() : null;
        return adapter instanceof BaseRecyclerAdapter ? ((BaseRecyclerAdapter<?>) adapter).getCustomLoadMoreView() : null;
    }

    /** The list scrolled so that its last row (the footer aside) shows: the next page is asked for. */
    private void checkLoadMore(RecyclerView rv) {
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        if (!loadEnable || loading || refreshing || emptyShown || listener == null || adapter == null
                || !(rv.getLayoutManager() instanceof LinearLayoutManager) || !rv.canScrollVertically(-1)) return;
        View footer = footer();
        int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        if (last < adapter.getItemCount() - (footer == null ? 1 : 2)) return;
        loading = true;
        if (footer instanceof IFooterCallBack) ((IFooterCallBack) footer).onStateRefreshing();
        listener.onLoadMore(false);
    }

    private View target() {
        return emptyShown ? emptyView : content;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && !refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                        && target() != null && !target().canScrollVertically(-1)) {
                    dragging = true;
                    pull(ev);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) pull(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing && pull(ev) >= refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    if (header instanceof IHeaderCallBack) ((IHeaderCallBack) header).onStateRefreshing();
                    if (listener != null) {
                        listener.onRefresh();
                        listener.onRefresh(true);
                    }
                } else if (!refreshing) {
                    collapse.run();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (!refreshing) removeCallbacks(collapse);
    }

    /** Follows the finger at half its distance; returns the header's height. */
    private int pull(MotionEvent ev) {
        int h = Math.max(0, (int) ((ev.getY() - downY) / 2));
        setHeaderHeight(h);
        if (header instanceof IHeaderCallBack) {
            if (h >= refreshHeight) ((IHeaderCallBack) header).onStateReady();
            else ((IHeaderCallBack) header).onStateNormal();
        }
        return h;
    }

    /**
     * If no custom header has been set, this stub shows no header at all, yet a pull past
     * refreshHeight still starts a refresh. The real XRefreshView supplies its own default header
     * in that case.
     */
    private void setHeaderHeight(int height) {
        if (header == null) return;
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    /** Refresh and load-more callbacks; override those needed. */
    public static class SimpleXRefreshListener {
        /** Old form of onRefresh(boolean), called with it. */
        public void onRefresh() {
        }

        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
