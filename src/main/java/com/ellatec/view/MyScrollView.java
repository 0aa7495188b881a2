/*
 * Forwards every scroll position change to an optional listener, passing itself so one listener
 * can tell several views apart.
 */
package com.ellatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ellatec.listener.ScrollViewListener;

/**
 * A ScrollView that reports each scroll change to its ScrollViewListener.
 */
public class MyScrollView extends ScrollView {
    private ScrollViewListener listener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first so the listener sees the scroll already applied.
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
