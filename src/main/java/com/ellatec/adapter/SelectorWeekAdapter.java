/*
 * Shows a fixed row of seven weekday cells in a RecyclerView and highlights the days whose
 * positions appear in a list passed to setPosition. Each bind labels the cell from its position,
 * picks one of two green stylings, and stores the position as the view's tag. Clicks and long
 * clicks read that tag back and forward it, with the view, to the listener given at construction.
 * Positions run from 0 for Monday to 6 for Sunday.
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

public class SelectorWeekAdapter extends BaseRecyclerAdapter<SelectorWeekAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    /**
     * Positions of the selected days; while this is null, binding sets the label but leaves the
     * cell's colors and background as they are.
     */
    List<Integer> list;
    Context context;

    public SelectorWeekAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener) {

        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then rebinds all seven cells so the
     * new selection is drawn; later changes to the same list show only after another refresh.
     */
    public void setPosition(List<Integer> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public SelectorWeekAdapter.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public SelectorWeekAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType, boolean isItem) {
        // Inflating with a null root drops the layout params declared on the item layout's root
        // element.
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_week, null);
        return new ViewHolder(bgview);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, boolean isItem) {
        String dateString = "";
        // Maps the position to a Chinese weekday label, 0 to 周一 (Monday) through 6 to 周日 (Sunday);
        // any other position falls back to Monday's label.
        switch (position) {
            case 0:
                dateString = "周一";
                break;
            case 1:
                dateString = "周二";
                break;
            case 2:
                dateString = "周三";
                break;
            case 3:
                dateString = "周四";
                break;
            case 4:
                dateString = "周五";
                break;
            case 5:
                dateString = "周六";
                break;
            case 6:
                dateString = "周日";
                break;
            default:
                dateString = "周一";
                break;
        }
        holder.tvWeek.setText(dateString);

        if (list != null) {
            // Example: with list [0, 2], positions 0 and 2 get white text on bg_cricle_green, and
            // the other five get green text on round_cricle_green; contains matches the autoboxed
            // position.
            if (list.contains(position)) {
                holder.tvWeek.setTextColor(context.getResources().getColor(R.color.white));
                holder.tvWeek.setBackgroundResource(R.drawable.bg_cricle_green);
            } else {
                holder.tvWeek.setTextColor(context.getResources().getColor(R.color.green));
                holder.tvWeek.setBackgroundResource(R.drawable.round_cricle_green);
            }
        }
        // The click handlers cast the tag to Integer, so the position tag is what tells them which
        // day was touched.
        holder.tvWeek.setOnClickListener(this);
        holder.tvWeek.setOnLongClickListener(this);
        holder.tvWeek.setTag(position);
        holder.itemView.setTag(position);

    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView never reuses one day's holder for
        // another day.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // Always seven cells, no matter what the selection list holds.
        return 7;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;


        private TextView tvWeek;
        private RelativeLayout rlWeek;

        private void assignViews() {
            tvWeek = (TextView) itemView.findViewById(R.id.tvWeek);
            rlWeek = (RelativeLayout) itemView.findViewById(R.id.rlWeek);
        }


        /**
         * assignViews must run after itemView is stored, because it looks up the child views
         * through that field.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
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
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
