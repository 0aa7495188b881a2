// Stand-in for the bangqu library's ScrollGridView: a GridView showing all its rows inside a ScrollView.
package com.bangqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView {
    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, ScrollListView.ALL_ROWS);
    }
}
