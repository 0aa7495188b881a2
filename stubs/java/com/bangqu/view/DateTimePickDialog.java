// Stand-in for the bangqu library's DateTimePickDialog: picks a date and time ("yyyy-MM-dd HH:mm:ss", the time picker may be hidden) for a TextView.
package com.bangqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bangqu.listener.DateListener;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePickDialog {
    private final Activity activity;
    private final String initDate;
    private int timeVisibility = View.VISIBLE;
    private DateListener listener;

    /** initDate: where the pickers start, e.g. "2000-1-1" or "1990-05-06 08:30". */
    public DateTimePickDialog(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    /** Visibility of the time picker; hidden, the time stays the initial one. */
    public void setTimePicker(int visibility) {
        timeVisibility = visibility;
    }

    public void setDateListener(DateListener listener) {
        this.listener = listener;
    }

    /** Opens the dialog; OK writes "yyyy-MM-dd HH:mm:ss" (as ReportDataUtil reads a birthday) into tv and calls GoSelect(tv's id, that text). */
    public void dateTimePicKDialog(final TextView tv) {
        Calendar c = Calendar.getInstance();
        int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 0, 0};
        String[] parts = initDate == null ? new String[0] : initDate.trim().split("\\D+");
        for (int i = 0; i < parts.length && i < v.length; i++) {
            if (parts[i].matches("\\d{1,4}")) v[i] = Integer.parseInt(parts[i]);
        }
        final DatePicker datePicker = new DatePicker(activity);
        datePicker.init(v[0], v[1] - 1, v[2], null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(v[3]);
        timePicker.setCurrentMinute(v[4]);
        timePicker.setVisibility(timeVisibility);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(activity).setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = String.format(Locale.US, "%d-%02d-%02d %02d:%02d:00", datePicker.getYear(),
                                datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        tv.setText(s);
                        if (listener != null) listener.GoSelect(tv.getId(), s);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
