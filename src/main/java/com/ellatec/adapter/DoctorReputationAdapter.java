/*
 * Shows a list of doctor comments as item_doctor_reputation rows. Each row has a read-only star
 * bar, the comment text, the doctor's name, a fixed visit-type label and the added time.
 * onBindViewHolder fills the holder from the comment at its position and tags both the background
 * and the root view with that position. onClick and onLongClick read the tag back to report the
 * row to the OnRecyclerViewItemClickListener.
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
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.DoctorCommentBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.view.StarBarView;

import java.util.List;

public class DoctorReputationAdapter extends BaseRecyclerAdapter<DoctorReputationAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    List<DoctorCommentBean.DoctorCommentsBean> list;
    OnRecyclerViewItemClickListener onItemClickListener;

    public DoctorReputationAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<DoctorCommentBean.DoctorCommentsBean> list) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.list = list;
    }


    /**
     * Caches the child views of one row so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private RelativeLayout rlBg;
        private StarBarView sbvStarbar;
        private TextView tvReputation;
        private RelativeLayout rlBottom;
        private TextView tvName;
        private TextView tvType;
        private TextView tvTime;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();

        }


        private void assignViews() {
            rlBg = (RelativeLayout) itemView.findViewById(R.id.rlBg);
            sbvStarbar = (StarBarView) itemView.findViewById(R.id.sbv_starbar);
            tvReputation = (TextView) itemView.findViewById(R.id.tvReputation);
            rlBottom = (RelativeLayout) itemView.findViewById(R.id.rlBottom);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {

        View bgview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_doctor_reputation, null);
        return new ViewHolder(bgview);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, boolean isItem) {
        if (list != null && list.size() > 0) {
            DoctorCommentBean.DoctorCommentsBean doctorCommentsBean = list.get(position);
            if (doctorCommentsBean != null) {
                // Each text is set only when its source is not blank, so a blank value leaves the
                // view's existing text.
                if (!StringUtil.isBlank(doctorCommentsBean.getContent()))
                    holder.tvReputation.setText(doctorCommentsBean.getContent());
                if (!StringUtil.isBlank(doctorCommentsBean.getDoctor().getName()))
                    holder.tvName.setText(doctorCommentsBean.getDoctor().getName());
                // The type label is a fixed string, shown whenever the comment content is present.
                if (!StringUtil.isBlank(doctorCommentsBean.getContent()))
                    holder.tvType.setText("门诊");
                // Shows only the first ten characters of the added time.
                if (!StringUtil.isBlank(doctorCommentsBean.getAddTime()))
                    holder.tvTime.setText(doctorCommentsBean.getAddTime().substring(0, 10));
            }
            // Disabled so the bar only displays the rating and cannot be changed by touch.
            holder.sbvStarbar.setEnabled(false);
            // Scores above 5 are clamped to 5, so a score of 7 shows five stars. Lower scores pass
            // through unchanged.
            holder.sbvStarbar.setStarRating(doctorCommentsBean.getScore() <= 5 ? doctorCommentsBean.getScore() : 5);
        }
        // Listeners and tags are set even when the list is empty, so the handlers always find an
        // Integer tag.
        holder.rlBg.setOnClickListener(this);
        holder.rlBg.setOnLongClickListener(this);

        holder.rlBg.setTag(position);
        holder.itemView.setTag(position);
    }


    @Override
    public int getAdapterItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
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
