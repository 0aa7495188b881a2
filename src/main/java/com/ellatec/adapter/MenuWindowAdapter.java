/*
 * Shows a list of menu strings, one text row per entry, in an AdapterView. The row at the chosen
 * position is drawn in green and every other row uses the txt_333 color. Callers choose that row
 * with setCurPos, which redraws the visible rows.
 */
package com.ellatec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bangqu.utils.StringUtil;
import com.ellatec.R;

import java.util.List;

public class MenuWindowAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    private List<String> listMenus;

    public MenuWindowAdapter(List<String> listMenus) {
        this.listMenus = listMenus;
    }

    /**
     * Position of the highlighted row, compared directly with the position passed to getView.
     */
    private int curPos;

    {
        // Starts at -1, which no real position equals, so no row is highlighted until setCurPos is
        // called.
        curPos = -1;
    }

    public void setCurPos(int curPos) {
        this.curPos = curPos;
        // Makes getView run again for the visible rows, so the old highlight is repainted and the
        // new one is drawn.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listMenus.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the string; callers that need the text must read
        // it from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Menu_item item;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_window_item, null);
            item = new Menu_item();
            item.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(item);
        } else {
            item = (Menu_item) convertView.getTag();
        }
        // The color is set in both branches because a recycled convertView still has the color
        // from its previous position.
        if (curPos == position) {
            item.tvName.setTextColor(parent.getResources().getColor(R.color.green));
        } else {
            item.tvName.setTextColor(parent.getResources().getColor(R.color.txt_333));
        }
        // A blank entry skips setText, so the TextView keeps whatever text it already holds.
        if (!StringUtil.isBlank(listMenus.get(position))) {
            item.tvName.setText(listMenus.get(position));
        }
        return convertView;
    }

    class Menu_item {
        TextView tvName;
    }
}
