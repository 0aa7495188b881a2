/*
 * Renders a list of Prescription entries as item_mentality cards showing a name and a description,
 * with an accent that alternates between orange and blue. onBindViewHolder fills each holder and
 * tags the clickable card and the root view with the row position. onClick and onLongClick read
 * that tag back and report the view and position to the OnRecyclerViewItemClickListener.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.prescription.Prescription;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class MentalityAdapter extends BaseRecyclerAdapter<MentalityAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    List<Prescription> plansBeanList;
    OnRecyclerViewItemClickListener onItemClickListener;

    public MentalityAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<Prescription> plansBeanList) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.plansBeanList = plansBeanList;
    }


    /**
     * Holds the row's child views, looked up once when the holder is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private View viewTop;
        private RelativeLayout rlItem;
        private View leftView;
        private TextView tvName;
        private View viewLine;
        private TextView tvContent;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();

        }


        private void assignViews() {
            viewTop = itemView.findViewById(R.id.viewTop);
            rlItem = (RelativeLayout) itemView.findViewById(R.id.rlItem);
            leftView =itemView.findViewById(R.id.leftView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            viewLine = itemView.findViewById(R.id.viewLine);;
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {

        View bgview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_mentality, null);
        return new ViewHolder(bgview);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, boolean isItem) {
        // The list must hold an entry at this position, since it is read without a size check.
        Prescription plansBean = plansBeanList.get(position);

        // The top spacer view appears only above the first row.
        if (position == 0) {
            holder.viewTop.setVisibility(View.VISIBLE);
        } else {
            holder.viewTop.setVisibility(View.GONE);

        }
        holder.tvName.setText(plansBean.getName());
        holder.tvContent.setText(plansBean.getDescription());

        // Even positions get the orange line and left background, odd positions blue, so rows 0, 1
        // and 2 show orange, blue, orange.
        if (position % 2 == 0) {
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.orange));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_orange);
        } else {
            holder.viewLine.setBackgroundColor(context.getResources().getColor(R.color.daryblue));
            holder.leftView.setBackgroundResource(R.drawable.bg_mentality_item_left_blue);
        }

        //设置Tag
        holder.rlItem.setOnClickListener(this);
        holder.rlItem.setOnLongClickListener(this);

        // The handlers cast this tag to Integer, so it must be set on every bind.
        holder.rlItem.setTag(position);
        holder.itemView.setTag(position);
    }


    @Override
    public int getAdapterItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        return plansBeanList.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (Integer) v.getTag());
        }
        // Returning false leaves the long press unconsumed, so a normal click may follow on
        // release.
        return false;
    }

}
