/*
 * Lists the user's survey reports in a refreshable RecyclerView, one row per survey. Each row
 * shows the report time, a fixed result label and score content rendered from HTML. The whole row
 * is registered with the adapter as click listener; its position, stored as the view tag, is
 * passed to the supplied listener.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.SurveyMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class MineZiceAdapter extends BaseRecyclerAdapter<MineZiceAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    /**
     * Must not be null, because getAdapterItemCount calls size() on it without a check.
     */
    List<SurveyMineBean.SurveysBean> list;

    public MineZiceAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<SurveyMineBean.SurveysBean> list) {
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
        // Inflates the iten_zice layout with no parent view.
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.iten_zice, null);
        return new ViewHolder(bgview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        // Any exception thrown while filling a row, such as a survey with no score object, is only
        // logged. The row stays partly filled, and the click wiring after this block still runs.
        try {
            if (list != null&&list.size()>0) {
                SurveyMineBean.SurveysBean surveysBean = list.get(position);
                // The time is appended to a fixed label prefix.
                holder.tvTime.setText("报告产生时间： " + surveysBean.getAddTime());
                holder.tvResult.setText("自测结果");
                // Html.fromHtml turns markup in the score content into styled text before it is
                // shown.
                holder.tvType.setText(Html.fromHtml(surveysBean.getExamineScore().getContent()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(this);
        // Stores the position that onClick unboxes and passes to the listener.
        holder.itemView.setTag(position);

        holder.itemView.setTag(position);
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
            // A clicked view without an Integer tag would fail the unboxing cast.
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
     * Caches the three text views of a row when the holder is built.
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
             tvResult = (TextView) itemView.findViewById(R.id.tvResult);
             tvType = (TextView) itemView.findViewById(R.id.tvType);

        }

        private TextView tvTime;
        private TextView tvResult;
        private TextView tvType;

    }
}
