// Stand-in for the bangqu library's DateListener.
package com.bangqu.listener;

public interface DateListener {
    /** id: the TextView the date was written to. */
    void GoSelect(int id, String time);
}
