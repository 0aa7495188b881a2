/*
 * Backs an AdapterView of picked images, capped at nine, that ends with an add tile while there is
 * still room. getCount sizes the list from listImages, and getView fills each cell through the
 * Add_item holder kept in the view's tag. Image cells load their picture and show a clear button
 * that reports the cell's position to the ClearListener. listImages is read live, so changes
 * appear when the view next redraws.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bangqu.base.activity.BangquApplication;
import com.ellatec.R;
import com.ellatec.listener.ClearListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddAdapter extends BaseAdapter {
    private List<String> listImages;
    private Context context;
    private ClearListener listener;

    public AddAdapter(List<String> listImages, Context context, ClearListener listener) {
        this.listImages = listImages;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {

        // Under nine images, one extra cell is added for the add tile. For example, 3 images give
        // 4 cells, and the last one is the add tile; 9 images give 9 cells and no add tile.
        return listImages.size() < 9 ? listImages.size() + 1 : listImages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated view and stored in its tag, so recycled views
        // skip the findViewById lookups.
        Add_item add_item = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.add_item, null);
            add_item = new Add_item();
            add_item.ivCover = (ImageView) convertView
                    .findViewById(R.id.ivCover);
            add_item.ivClear = (ImageView) convertView.findViewById(R.id.ivClear);
            convertView.setTag(add_item);
        } else {
            add_item = (Add_item) convertView.getTag();
        }
        ViewGroup.LayoutParams params = add_item.ivCover.getLayoutParams();
        // The cover is square, with a side of two sevenths of BangquApplication.width in integer
        // math; for example, 1080 gives 2160 / 7 = 308.
        params.width = BangquApplication.width * 2 / 7;
        params.height = params.width;
        if (position < listImages.size()) {
            add_item.ivClear.setVisibility(View.VISIBLE);
            if (listImages.get(position).indexOf("http://") > -1 || listImages.get(position).indexOf("https://") > -1) {
                ImageLoader.getInstance().displayImage(listImages.get(position), add_item.ivCover);
            } else {
                ImageLoader.getInstance().displayImage("file://" + listImages.get(position), add_item.ivCover);
            }
        } else {
            // The add tile hides the clear button, so its click listener below cannot fire for
            // that cell.
            add_item.ivClear.setVisibility(View.GONE);
            add_item.ivCover.setImageResource(R.drawable.ico_add);
        }


        // The listener is replaced on every bind so that a recycled view reports its current
        // position, not the one it was first built for.
        add_item.ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clear(position);
                }
            }
        });
        return convertView;
    }


    class Add_item {
        ImageView ivCover, ivClear;
    }
}
