/*
 * Shows the user's appointments in the same row layout as the online-diagnosis list. The doctor's
 * details are filled in, and the rank label comes from a level table that SharedUtils stores as
 * JSON under the key "level". The state is shown as a colored label. rlSet and rlPingjia are
 * hidden on every bind, and the remaining filling sits in a try block, so one failing record only
 * leaves its own row partly filled. Only the row background llbg is registered for clicks, and
 * onClick passes its tagged position to the listener.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.AppintmentMineBean;
import com.ellatec.bean.DoctorLevel;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;
import com.ellatec.util.SharedUtils;
import com.ellatec.view.StarBarView;

import java.util.List;

public class MySubscribleAdapter extends BaseRecyclerAdapter<MySubscribleAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    /**
     * Must not be null, because getAdapterItemCount calls size() on it without a check.
     */
    List<AppintmentMineBean.AppointmentsBean> list;

    public MySubscribleAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<AppintmentMineBean.AppointmentsBean> list) {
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
        // Reuses item_my_online, so the holder finds the same ids as the online-diagnosis rows,
        // plus rl_pingjia.
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_online, null);
        return new ViewHolder(bgview);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        // These are hidden before the list check and the try block, so they stay hidden even when
        // the list is empty or binding throws.
        holder.rlSet.setVisibility(View.GONE);
        holder.rlPingjia.setVisibility(View.GONE);
        if (list != null && list.size()>0) {

            try {
                AppintmentMineBean.AppointmentsBean appointmentsBean = list.get(position);
                // A null doctor or user throws here, and the remaining fields of this row are
                // skipped.
                LoaderUtil.loadUrl(appointmentsBean.getDoctor().getUser().getPhoto(), holder.ivPhoto, 100);
                // Blank values skip setText, so a recycled row keeps its earlier text in that
                // field.
                if (!StringUtil.isBlank(appointmentsBean.getUpdateTime())) {
                    holder.tvTime.setText(appointmentsBean.getUpdateTime());
                }
                if (!StringUtil.isBlank(appointmentsBean.getDoctor().getName())) {
                    holder.tvDoctorName.setText(appointmentsBean.getDoctor().getName());
                }
                if (!StringUtil.isBlank(appointmentsBean.getDoctor().getHospital().getName())) {
                    holder.tvHospital.setText(appointmentsBean.getDoctor().getHospital().getName());
                }
                if (!StringUtil.isBlank(appointmentsBean.getDoctor().getJob())) {
                    holder.tvHospitalRoom.setText(appointmentsBean.getDoctor().getJob());
                }
                //type
                String level = "住院医师";
                // The default label "住院医师" is kept when no table is stored or no entry matches the
                // doctor's level.
                String levelJson = SharedUtils.getString(context, "level");
                if (!TextUtils.isEmpty(levelJson)) {
                    // Each parsed entry has a title that holds a level number as text, and a
                    // content that holds its label. For example, level 2 is turned into "2" and
                    // compared with each title, and the first match wins because of the break.
                    // Malformed JSON or a null levels list throws, which the catch below absorbs,
                    // so tvDoctorType keeps its previous text.
                    DoctorLevel doctorLevel = JSONObject.parseObject(levelJson, DoctorLevel.class);
                    for (DoctorLevel.LevelsBean levelsBean : doctorLevel.levels) {
                        if (("" + appointmentsBean.getDoctor().getLevel()).equals(levelsBean.title)) {
                            level = levelsBean.content;
                            break;
                        }
                    }
                }
                holder.tvDoctorType.setText(level);


                // The star view is set to disabled before its maximum is configured.
                holder.sbvStarbar.setEnabled(false);
                // The score is cut to an int and capped at 5: a score of 3.8 gives 3 and a score
                // of 7 gives 5.
                holder.sbvStarbar.setStarMaxNumber((int)appointmentsBean.getDoctor().getCommentScore() <= 5?(int) appointmentsBean.getDoctor().getCommentScore() : 5);
                // States 0, 1 and -1 get orange, green and red labels. Any other state leaves the
                // label text and color from the holder's previous binding.
                switch (appointmentsBean.getState()) {
                    case 0:
                        holder.tvState.setText("预约中");
                        holder.tvState.setTextColor(context.getResources().getColor(R.color.orange));
                        break;
                    case 1:
                        holder.tvState.setText("已同意");
                        holder.tvState.setTextColor(context.getResources().getColor(R.color.green));
                        break;
                    case -1:
                        holder.tvState.setText("已拒绝");
                        holder.tvState.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the online-diagnosis list, only llbg is registered; tvSet gets no listener here.
        holder.llbg.setOnClickListener(this);

        holder.llbg.setTag(position);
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
     * Looks up the same views as the online-diagnosis holder, plus rl_pingjia, which this adapter
     * always hides.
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
            rlPingjia = (RelativeLayout) itemView.findViewById(R.id.rl_pingjia);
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
        private RelativeLayout rlPingjia;

        private TextView tvSet;
    }
}
