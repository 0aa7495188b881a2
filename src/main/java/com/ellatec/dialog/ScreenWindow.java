/*
 * Lists the given skills through ListWindow and, on a pick, forwards the position and the string
 * at that position in the same list to the InfoListener.
 */
package com.ellatec.dialog;

import android.content.Context;

import com.ellatec.listener.InfoListener;

import java.util.List;

/**
 * The skills to filter doctors by; a pick calls infotype(position, skill).
 */
public class ScreenWindow extends ListWindow {
    private InfoListener listener;
    private List<String> jobs;

    public ScreenWindow(Context context, List<String> jobs, InfoListener listener) {
        super(context, jobs);
        this.listener = listener;
        this.jobs = jobs;
    }

    @Override
    void pick(int position) {
        listener.infotype(position, jobs.get(position));
    }
}
