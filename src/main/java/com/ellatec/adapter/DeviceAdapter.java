/*
 * Renders a list of DeviceBean entries as rows that show a name and a selection mark. getView
 * inflates item_device only when no row is handed in for reuse. It caches the row's two child
 * views in a Choose_item holder stored as the row tag, then fills them from the bean at that
 * position.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.DeviceBean;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private List<DeviceBean> listdevices;
	private Context context;

	public DeviceAdapter(List<DeviceBean> listdevices, Context context) {
		this.listdevices = listdevices;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listdevices.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers look the device up in their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Choose_item choose_item;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, null);//加载Item的布局
			choose_item = new Choose_item();
			choose_item.tvName = (TextView) convertView.findViewById(R.id.tvName);
			choose_item.ivChoose=(ImageView) convertView.findViewById(R.id.ivChoose);
			convertView.setTag(choose_item);
		} else {
			choose_item = (Choose_item) convertView.getTag();
		}

		// Reset to the unchosen icon first because convertView may be a recycled row that still
		// shows a checked mark.
		choose_item.ivChoose.setImageResource(R.drawable.ic_notice_unchose);
		// A blank name falls back to the MAC address.
		if (!StringUtil.isBlank(listdevices.get(position).name)) {
			choose_item.tvName.setText(listdevices.get(position).name);
		} else {
			choose_item.tvName.setText(listdevices.get(position).mac);
		}

		if (listdevices.get(position).choosebool) {
			choose_item.ivChoose.setImageResource(R.drawable.ic_notice_chosed);
		}
		return convertView;
	}

	class Choose_item {
		TextView tvName;
		ImageView ivChoose;
	}

}
