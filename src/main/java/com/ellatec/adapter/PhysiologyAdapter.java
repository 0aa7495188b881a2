/*
 * Fills a fixed list of ten course rows that alternate between two built-in conditions, with no
 * data list behind them. Each row is styled from its position alone: the first row shows a top
 * spacer, even rows take the first condition's texts and orange accents, and odd rows take the
 * second's with blue accents. The position is stored as a tag on the clickable container. onClick
 * and onLongClick read that tag back to tell the listener which row was touched.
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

public class PhysiologyAdapter extends BaseRecyclerAdapter<PhysiologyAdapter.ViewHolder> implements View.OnClickListener,View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    public PhysiologyAdapter(Context context,OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }
    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mentality, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
        // Only row 0 shows the top spacer, and the else branch hides it on every other row.
        if(position==0)
            holder.viewTop.setVisibility(View.VISIBLE);
        else holder.viewTop.setVisibility(View.GONE);

        holder.tvCourse.setVisibility(View.VISIBLE);
        // The counter prints the zero-based position in green over a fixed 10, so the first row
        // reads 0/10 and the last 9/10. Html.fromHtml turns the font tag into coloured text.
        holder.tvCourse.setText(Html.fromHtml("疗程: <font color='#20a871'>"+position+"</font>/10"));
        // Even rows such as 0, 2 and 4 get the first condition in orange, and odd rows get the
        // second in dark blue. Both branches set the same four views, so nothing carries over from
        // an earlier binding.
        if(position%2==0){
            holder.tvName.setText(context.getResources().getString(R.string.neurasthenia));
            holder.tvContent.setText(context.getResources().getString(R.string.neurasthenia_content));
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.orange));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_orange);
        }else {
            holder.tvName.setText(context.getResources().getString(R.string.neuropathy));
            holder.tvContent.setText(context.getResources().getString(R.string.neuropathy_content));
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.daryblue));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_blue);
        }
        // The container gets both listeners and the position tag that they read back.
        holder.rlItem.setOnClickListener(this);
        holder.rlItem.setOnLongClickListener(this);
        holder.rlItem.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between rows.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // Always ten rows, matching the /10 denominator in the course text.
        return 10;
    }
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
        // The press is reported but not marked handled, so a normal click can still follow.
        return false;
    }
    /**
     * Holds the seven row views, found once in the inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCourse;
        private TextView tvContent;
        private View leftView;
        private RelativeLayout rlItem;
        private View viewLine;
        private View viewTop;
        View itemView;
        private void assignViews() {
            viewTop = itemView.findViewById(R.id.viewTop);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            leftView = itemView.findViewById(R.id.leftView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCourse = (TextView) itemView.findViewById(R.id.tvCourse);
            viewLine = itemView.findViewById(R.id.viewLine);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }
}
