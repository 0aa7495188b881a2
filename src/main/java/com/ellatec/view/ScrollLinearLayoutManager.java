package com.ellatec.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list that leaves scrolling to the ScrollView around it.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {
    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /** Lays out every row, not only those that fit the height the ScrollView offers, so that all show. */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 1 << 20;
    }
}
