/*
 * Shows the sort options through ListWindow and passes a pick's position and the matching item
 * from the same list to the generic TListener, which must not be null.
 */
package com.ellatec.dialog;

import android.content.Context;

import com.ellatec.listener.TListener;

import java.util.List;

/**
 * The sort choices; a pick calls tListener(position, item).
 */
public class SortWindow extends ListWindow {
    private TListener<String> listener;
    private List<String> items;

    public SortWindow(Context context, TListener<String> listener, List<String> items) {
        super(context, items);
        this.listener = listener;
        this.items = items;
    }

    @Override
    void pick(int position) {
        listener.tListener(position, items.get(position));
    }
}
