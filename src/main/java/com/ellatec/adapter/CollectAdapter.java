/*
 * Renders a fixed list of ten rows with no data source behind it. Each row's title, text, line
 * color and left background come from resources chosen by whether the position is even or odd. A
 * course counter shows the position over 10. Clicks and long clicks on each row are forwarded to
 * the OnRecyclerViewItemClickListener, with the position read from the row's tag.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

public class CollectAdapter extends BaseRecyclerAdapter<CollectAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;

    public CollectAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    @Override
    public CollectAdapter.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public CollectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mentality, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollectAdapter.ViewHolder holder, int position, boolean isItem) {
        // Only the first row shows the top view.
        if (position == 0) {
            holder.viewTop.setVisibility(View.VISIBLE);
        } else {
            holder.viewTop.setVisibility(View.GONE);
        }
        holder.tvCourse.setVisibility(View.VISIBLE);
        // The course line shows the position in color #20a871 out of 10. Positions run 0 to 9, so
        // the counter goes from 0/10 to 9/10.
        holder.tvCourse.setText(Html.fromHtml("疗程: <font color='#20a871'>" + position + "</font>/10"));
        // Even rows use the neurasthenia texts with orange colors; odd rows use the neuropathy
        // texts with daryblue colors and the blue left background.
        if (position % 2 == 0) {
            holder.tvName.setText(context.getResources().getString(R.string.neurasthenia));
            holder.tvContent.setText(context.getResources().getString(R.string.neurasthenia_content));
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.orange));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_orange);
        } else {
            holder.tvName.setText(context.getResources().getString(R.string.neuropathy));
            holder.tvContent.setText(context.getResources().getString(R.string.neuropathy_content));
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.daryblue));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_blue);
        }
        // This adapter is the shared listener for all rows; rlItem's tag tells onClick and
        // onLongClick which position fired.
        holder.rlItem.setOnClickListener(this);
        holder.rlItem.setOnLongClickListener(this);
        holder.rlItem.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Each position is its own view type, and onCreateViewHolder inflates the same layout
        // whatever the type.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // The row count is fixed at ten, the same total shown after the slash in the course
        // counter.
        return 10;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            // The cast relies on the Integer tag set in onBindViewHolder.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // The long press stays unconsumed, so a normal click also fires when the finger lifts.
        return false;
    }

    /**
     * The holder finds the row's child views once at construction, so rebinding only sets text and
     * colors.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private View viewTop;
        private RelativeLayout rlItem;
        private View leftView;
        private TextView tvName;
        private TextView tvCourse;
        private TextView tvContent;
        private View viewLine;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }

        private void assignViews() {
            viewTop = itemView.findViewById(R.id.viewTop);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            leftView = itemView.findViewById(R.id.leftView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCourse = (TextView) itemView.findViewById(R.id.tvCourse);
            viewLine = itemView.findViewById(R.id.viewLine);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }

    }
}
