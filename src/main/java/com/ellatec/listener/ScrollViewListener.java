/*
 * Callback that receives a MyScrollView's new and previous x and y scroll offsets.
 */
package com.ellatec.listener;

import com.ellatec.view.MyScrollView;

public interface ScrollViewListener {
    void onScrollChanged(MyScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
