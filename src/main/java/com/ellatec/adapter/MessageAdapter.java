/*
 * Binds notification records to rows of a refreshable RecyclerView, and the record's category
 * decides how each row is filled. Records whose category equals "系统消息" show their content as the
 * title plus an image when one is given. All other records show their title with the content view
 * visible and the image hidden. The adapter is its own click listener: binding stores each row's
 * position as a view tag, and onClick reads it back and passes it to the supplied
 * OnRecyclerViewItemClickListener.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.MessageBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;

import java.util.List;

/**
 * A single adapter instance handles clicks for every row, so the position has to travel with the
 * clicked view as its tag.
 */
public class MessageAdapter extends BaseRecyclerAdapter<MessageAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    /**
     * Stored by reference; getAdapterItemCount reads its size on each call, so the list must not
     * be null.
     */
    List<MessageBean.NotificationsBean> list;

    public MessageAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<MessageBean.NotificationsBean> list) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(bgview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        MessageBean.NotificationsBean notificationsBean = list.get(position);
        // The category is compared to a literal with equals called on the category, so a record
        // with a null category throws a NullPointerException here.
        if (notificationsBean.getCategory().equals("系统消息")) {
            holder.tvTitle.setText(notificationsBean.getContent());
            holder.tvContent.setVisibility(View.GONE);
            // The image is made visible first because a recycled holder may come from a row that
            // hid it; a blank image URL hides it again below.
            holder.ivImg.setVisibility(View.VISIBLE);
            if (!StringUtil.isBlank(notificationsBean.getImg())) {
                LoaderUtil.loadUrl(notificationsBean.getImg(), holder.ivImg);
            } else {
                holder.ivImg.setVisibility(View.GONE);
            }
        } else {
            holder.tvTitle.setText(notificationsBean.getTitle());
            holder.tvContent.setVisibility(View.VISIBLE);
            // Non-system rows never show an image, whatever the record holds.
            holder.ivImg.setVisibility(View.GONE);
        }
        holder.tvTime.setText(notificationsBean.getUpdateTime());
        // Only rlSee is registered with the adapter's click listener, and the tag that onClick
        // reads is set on that same view.
        holder.rlSee.setOnClickListener(this);
        holder.rlSee.setTag(position);
        // The item view carries the same position tag as rlSee.
        holder. itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Returns the position as the view type, so no two positions share a type value.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            // The cast unboxes the Integer tag set during binding; a view with no tag would throw
            // a NullPointerException here.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * Looks up the child views once per inflated row, so binding does not search the hierarchy
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }

        private void assignViews() {
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            ivImg = (ImageView) itemView.findViewById(R.id.ivImg);
            rlSee = (RelativeLayout) itemView.findViewById(R.id.rlSee);
            tvSee = (TextView) itemView.findViewById(R.id.tvSee);
        }

        private TextView tvTime;
        private TextView tvTitle;
        private TextView tvContent;
        private ImageView ivImg;
        private RelativeLayout rlSee;
        private TextView tvSee;
    }
}
