/*
 * Shows the user's online diagnosis records, one row per record. Each row gets the doctor's photo,
 * name, hospital and job, a rank label derived from the doctor's numeric level, a star rating
 * capped at 5, and a reply-state label. All field filling sits inside a try block: if a nested
 * object such as the doctor, user or hospital is null, filling stops for that row without a crash.
 * The click wiring after the try always runs. Clicks on the row background llbg or on tvSet reach
 * the adapter's onClick, which passes the tagged position to the listener.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.DiagnosisMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;
import com.ellatec.view.StarBarView;

import java.util.List;

public class MyOnlineAdapter extends BaseRecyclerAdapter<MyOnlineAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    /**
     * Must not be null, because getAdapterItemCount calls size() on it without a check.
     */
    List<DiagnosisMineBean.DiagnosisesBean> list;

    public MyOnlineAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<DiagnosisMineBean.DiagnosisesBean> list) {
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
        // Inflates the item_my_online layout with no parent view.
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_online, null);
        return new ViewHolder(bgview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        if (list != null&&list.size()>0) {
            try {
                DiagnosisMineBean.DiagnosisesBean diagnosisesBean = list.get(position);
                // The photo URL is reached through the doctor and the user; if either is null, an
                // exception is thrown here and the rest of this row's fields are skipped.
                LoaderUtil.loadUrl(diagnosisesBean.getDoctor().getUser().getPhoto(), holder.ivPhoto, 100);
                // Blank values skip setText, so a recycled row keeps its earlier text in that
                // field.
                if (!StringUtil.isBlank(diagnosisesBean.getAddTime())) {
                    holder.tvTime.setText(diagnosisesBean.getAddTime());
                }
                if (!StringUtil.isBlank(diagnosisesBean.getDoctor().getName())) {
                    holder.tvDoctorName.setText(diagnosisesBean.getDoctor().getName());
                }
                if (!StringUtil.isBlank(diagnosisesBean.getDoctor().getHospital().getName())) {
                    holder.tvHospital.setText(diagnosisesBean.getDoctor().getHospital().getName());
                }
                if (!StringUtil.isBlank(diagnosisesBean.getDoctor().getJob())) {
                    holder.tvHospitalRoom.setText(diagnosisesBean.getDoctor().getJob());
                }

                // Maps the numeric level to a rank label: 1 gives "主治医生", 2 "主任医生", 3 "副主任医生", 4
                // "住院医生". Any other value, such as 0 or 7, takes the default branch and shows the
                // same label as 1.
                String content = "";
                switch (diagnosisesBean.getDoctor().getLevel()) {
                    case 1:
                        content = "主治医生";
                        break;
                    case 2:
                        content = "主任医生";
                        break;
                    case 3:
                        content = "副主任医生";
                        break;
                    case 4:
                        content = "住院医生";
                        break;
                    default:
                        content = "主治医生";
                        break;
                }
                holder.tvDoctorType.setText(content);
                // Scores above 5 are capped: a score of 7 is shown as 5 stars and a score of 3 as
                // 3.
                holder.sbvStarbar.setStarRating(diagnosisesBean.getDoctor().getCommentScore() > 5 ? 5 : (float) diagnosisesBean.getDoctor().getCommentScore());
                // Only states 0 and 1 set a label and hide rlSet. Any other state leaves both as
                // they were from the holder's previous binding.
                switch (diagnosisesBean.getState()) {
                    case 0:
                        holder.tvState.setText("未回复");
                        //botton
                        holder.rlSet.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.tvState.setText("已回复");
                        //botton
                        holder.rlSet.setVisibility(View.GONE);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // tvSet and llbg share the adapter's listener and carry the same position tag; the
        // listener receives the clicked view, so it can tell them apart by id.
        holder.tvSet.setOnClickListener(this);
        holder.llbg.setOnClickListener(this);
        holder.llbg.setTag(position);
        holder.tvSet.setTag(position);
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
            // The cast unboxes the Integer tag set during binding.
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
     * Caches every child view of the item_my_online row, including views this adapter never fills.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }

        private void assignViews() {
            llbg = (LinearLayout) itemView.findViewById(R.id.llbg);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvState = (TextView) itemView.findViewById(R.id.tvState);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            tvDoctorName = (TextView) itemView.findViewById(R.id.tvDoctorName);
            tvDoctorType = (TextView) itemView.findViewById(R.id.tvDoctorType);
            tvHospital = (TextView) itemView.findViewById(R.id.tvHospital);
            tvHospitalRoom = (TextView) itemView.findViewById(R.id.tvHospitalRoom);
            tvEvaluate = (TextView) itemView.findViewById(R.id.tvEvaluate);
            sbvStarbar = (StarBarView) itemView.findViewById(R.id.sbv_starbar);
            rlSet = (RelativeLayout) itemView.findViewById(R.id.rlSet);
            tvSet = (TextView) itemView.findViewById(R.id.tvSet);
        }

        private LinearLayout llbg;
        private TextView tvTime;
        private TextView tvState;
        private ImageView ivPhoto;
        private TextView tvDoctorName;
        private TextView tvDoctorType;
        private TextView tvHospital;
        private TextView tvHospitalRoom;
        private TextView tvEvaluate;
        private StarBarView sbvStarbar;
        private RelativeLayout rlSet;
        private TextView tvSet;
    }
}
