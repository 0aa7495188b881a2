/*
 * Item click and long-click callbacks, each giving the clicked view and its position.
 */
package com.ellatec.listener;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int position);
    void OnLongItemClick(View view, int position);
}
