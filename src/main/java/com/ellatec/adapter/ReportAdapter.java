/*
 * Lists treatment-plan reports, one row per entry in the caller's list, showing plan name, start
 * time, plan type, doctor and course progress. Binding reads the report at the row's position,
 * fills the labels and tags the clickable container with that position. The click handlers read
 * the tag and pass it to the listener. An exception while reading a report is caught and printed,
 * and the row still gets its click wiring.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.report.ReportSuperBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class ReportAdapter extends BaseRecyclerAdapter<ReportAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    List<ReportSuperBean>list;
    public ReportAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<ReportSuperBean> list) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
        // The try catches a failed read of any field, leaving the remaining labels of that row
        // unfilled.
        try {
            if (list.size() > 0) {
                ReportSuperBean reportsBean = list.get(position);
                holder.tvName.setText(reportsBean.getPlanName());
                holder.tvTime.setText("开始时间： "+reportsBean.getStartTime());
                holder.tvType.setText("方案类型： "+reportsBean.getCategray());
                // The doctor line is shown only when a name is present and the category equals the
                // fixed temporary-plan label; in every other case the view is hidden. When a name
                // is present, a null category throws here and is caught below.
                if(!StringUtil.isBlank(reportsBean.getDoctorName())&&reportsBean.getCategray().equals("临时方案"))
                    holder.tvDoctor.setText("医师： "+reportsBean.getDoctorName());
                else holder.tvDoctor.setVisibility(View.GONE);
                // Progress reads as index over total; for example, index 3 and total 10 give 3/10.
                holder.tvCount.setText("疗程： "+reportsBean.getIndex()+"/"+reportsBean.getToatle());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run outside the try, so every row is clickable even if its fields failed to load.
        holder.llitem.setOnClickListener(this);
        holder.llitem.setOnLongClickListener(this);
        holder.llitem.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // One view type per position, so a holder is reused only for its own row.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // The count comes straight from the list, so it must be non-null before the adapter is
        // attached.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            // The tag is the Integer position set in onBindViewHolder.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // False leaves the long press unhandled.
        return false;
    }

    /**
     * Caches the row container and the five text labels after inflation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        private TextView tvName;
        private TextView tvCount;
        private TextView tvTime;
        private TextView tvType;
        private TextView tvDoctor;
        private LinearLayout llitem;

        private void assignViews() {
            llitem = (LinearLayout) itemView.findViewById(R.id.llitem);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvDoctor = (TextView) itemView.findViewById(R.id.tvDoctor);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }
}
