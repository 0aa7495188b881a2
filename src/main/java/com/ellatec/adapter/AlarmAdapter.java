/*
 * Shows locally stored alarms in an AdapterView, one row per AlarmLocalBean, with the alarm's name
 * and a time text. Row views are reused through the Choose_item holder kept in each view's tag.
 * alarmList is read live, so edits to it show on the next redraw.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.alarm.AlarmLocalBean;

import java.util.List;

public class AlarmAdapter extends BaseAdapter {
    private List<AlarmLocalBean> alarmList;
    private Context context;

    public AlarmAdapter(List<AlarmLocalBean> alarmList, Context context) {
        this.alarmList = alarmList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the list as it is now.
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position, not the bean. Callers must index alarmList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Choose_item choose_item = null;
        // Rows are inflated and their TextViews looked up only for new views; recycled ones get
        // the cached holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_alarm, null);
            choose_item = new Choose_item();
            choose_item.tvAlarmName = (TextView) convertView
                    .findViewById(R.id.tvAlarmName);
            choose_item.tvAlarmTime = (TextView) convertView
                    .findViewById(R.id.tvAlarmTime);
            convertView.setTag(choose_item);
        } else {
            choose_item = (Choose_item) convertView.getTag();
        }

        AlarmLocalBean alarmLocalBean = alarmList.get(position);
        // A null entry leaves its row's text untouched.
        if (alarmLocalBean != null) {
            choose_item.tvAlarmName.setText(alarmLocalBean.getAlarmName());
            // When the alarm has no time text, the continued text is shown in the same TextView
            // instead.
            if (!StringUtil.isBlank(alarmLocalBean.getAlarmTime()))
                choose_item.tvAlarmTime.setText(alarmLocalBean.getAlarmTime());
            else
                choose_item.tvAlarmTime.setText(alarmLocalBean.getAlarmContinued());
        }
        return convertView;
    }

    /**
     * Holds the two row TextViews so that recycled views skip the lookups.
     */
    class Choose_item {
        TextView tvAlarmName, tvAlarmTime;
    }
}
