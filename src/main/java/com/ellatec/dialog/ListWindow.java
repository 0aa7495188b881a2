/*
 * A focusable popup list that spans the full width under an anchor view, filled through an
 * ArrayAdapter with each item's toString text. Subclasses supply pick, which is called with the
 * clicked position before the window dismisses itself. Touches outside the list also close it.
 */
package com.ellatec.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellatec.R;

import java.util.List;

/**
 * A drop-down list under an anchor; a pick is handed to pick(position) and closes it.
 */
abstract class ListWindow extends PopupWindow {
    ListWindow(Context context, List<?> items) {
        // The inflated layout's root must be a ListView, or the cast below fails.
        super(View.inflate(context, R.layout.own_popup_list, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView lv = (ListView) getContentView();
        lv.setAdapter(new ArrayAdapter<>(context, R.layout.own_item_popup, items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pick runs before dismiss, while the window is still open.
                pick(position);
                dismiss();
            }
        });
        // A transparent background is set because outside-touch dismissal depends on the popup
        // having one on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    /**
     * Receives the position within the items list given to the constructor.
     */
    abstract void pick(int position);
}
