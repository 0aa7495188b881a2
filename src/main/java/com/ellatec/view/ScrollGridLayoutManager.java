package com.ellatec.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid that leaves scrolling to the ScrollView around it.
 */
public class ScrollGridLayoutManager extends GridLayoutManager {
    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /** Lays out every row, as ScrollLinearLayoutManager does. */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 1 << 20;
    }
}
