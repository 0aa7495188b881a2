/*
 * Shows three fixed time-of-day choices and highlights those whose positions are in a list the
 * caller supplies. The caller passes the selected indices to setPosition, which stores the list
 * and rebinds every row. Binding picks the label from the position, and the colours from whether
 * the list contains that position. Taps report the position through the listener, so the caller
 * can change its selection and pass it back through setPosition.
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
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class SelectorTimeAdapter extends BaseRecyclerAdapter<SelectorTimeAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    /**
     * Selected slot indices, null until setPosition is first called.
     */
    List<Integer> list;
    public SelectorTimeAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    /**
     * Replaces the selection and redraws all rows; for example, [0, 2] highlights the first and
     * third slots.
     */
    public void setPosition(List<Integer> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_time, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
            String time = "";
        // The label depends on the position alone: 0 is morning, 1 afternoon and 2 evening.
        switch (position) {
            case 0:
                time = "上午";
                break;
            case 1:
                time = "下午";
                break;
            case 2:
                time = "晚上";
                break;
            default:
                time = "上午";
                break;
        }
        holder.tvTime.setText(time);
        // Without a list the colours are left untouched, so the rows keep the layout's defaults.
        if (list != null) {
            // contains boxes the int position and matches Integer entries by value. Selected rows
            // get white text on a filled green background, and the rest get green text inside a
            // green outline.
            if(list.contains(position)){
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvTime.setBackgroundResource(R.drawable.bg_green);
            }else {
                holder.tvTime.setTextColor(context.getResources().getColor(R.color.green));
                holder.tvTime.setBackgroundResource(R.drawable.round_green);
            }
        }
        holder.tvTime.setOnClickListener(this);
        holder.tvTime.setOnLongClickListener(this);
        // The tag on the text view is what onClick and onLongClick read back as the slot index.
        holder.tvTime.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // Fixed at three, one per time slot, independent of how many entries the selection list
        // has.
        return 3;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // The long press is reported but not marked handled, so a click can still follow.
        return false;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private TextView tvTime;
        private RelativeLayout rlTime;

        private void assignViews() {
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            rlTime = (RelativeLayout) itemView.findViewById(R.id.rlTime);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }
}
