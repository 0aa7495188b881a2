/*
 * Builds a fresh ImageView for each page when the pager asks for it and removes it when the pager
 * drops the page; the view itself serves as the page's key.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellatec.util.LoaderUtil;

import java.util.List;

/**
 * The keep-alive guide: one image per page, from the caller's URL list.
 */
public class ApplyAdapter extends PagerAdapter {
    private List<String> list;
    private Context context;

    public ApplyAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is read on every call, so it must not be null, and a change to it needs
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LoaderUtil.loadUrl(list.get(position), iv);
        container.addView(iv);
        // Returning the view makes it its own key, which is why isViewFromObject compares by
        // identity.
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
