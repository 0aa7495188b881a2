/*
 * Shows a list of images loaded from URL strings, one per row, and reports taps back through a
 * listener. onCreateViewHolder inflates each row, and the holder looks up its image and background
 * views once. onBindViewHolder loads the URL at that position and stores the position as a tag on
 * the row background, which onClick reads back before calling the listener. The constructor keeps
 * the caller's list reference rather than a copy, so the caller's later edits show up once the
 * adapter is refreshed.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;

import java.util.List;

public class OnLineImgAdapter extends BaseRecyclerAdapter<OnLineImgAdapter.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Receives the row position on click and long click; when null, taps are ignored.
     */
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    List<String> urlList;


    public OnLineImgAdapter(Context context,OnRecyclerViewItemClickListener onItemClickListener,List<String> urlList) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.urlList = urlList;
    }


    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onlin_img, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
       // Without a list the image is left unloaded, but the click wiring and tags below are still
       // set, so a tap still reports its position.
       if(urlList!=null){
           String img = urlList.get(position);
           LoaderUtil.loadUrl(img,holder.ivImg);
       }
        holder.llbg.setOnClickListener(this);
        holder.llbg.setTag(position);
        holder.itemView.setTag(position);
    }

    /**
     * Every position gets its own view type, so a holder is only reused for the same position.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        return urlList.size() ;

    }

    /**
     * The tag read here is the Integer position stored during binding, unboxed to the index passed
     * to the listener.
     */
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null&&v!=null) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null&&v!=null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // Returning false leaves the long press unhandled, so the view goes on to treat the press
        // as an ordinary click as well.
        return false;
    }

    /**
     * Looks up the image and its clickable background once per inflated row, so binding does no
     * view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
         private ImageView ivImg;
        private RelativeLayout llbg;
       View itemView;

        private void assignViews() {
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
            llbg = (RelativeLayout) itemView.findViewById(R.id.llbg);

        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }

}
