/*
 * Binds a list of patient records to item_doctor rows showing the linked doctor's photo, name,
 * level label, hospital, job and signing state. onBindViewHolder fills each holder and sets the
 * row position as the tag of both the clickable background and the root view. The shared onClick
 * and onLongClick handlers read that tag back and pass the view and position to the
 * OnRecyclerViewItemClickListener. The level label is resolved against a DoctorLevel JSON list
 * stored in SharedUtils under the key "level".
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.DoctorLevel;
import com.ellatec.bean.PatientMine;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;
import com.ellatec.util.SharedUtils;

import java.util.List;

public class DoctorAdapter extends BaseRecyclerAdapter<DoctorAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    List<PatientMine.PatientsBean> list;
    /**
     * May be null, in which case the click handlers do nothing.
     */
    OnRecyclerViewItemClickListener onItemClickListener;

    public DoctorAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<PatientMine.PatientsBean> list) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.list = list;
    }


    /**
     * Looks up every child view once when the holder is built, so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout llbg;
        private View view;
        private ImageView ivPhoto;
        private TextView tvName;
        private TextView tvType;
        private TextView tvState;
        private TextView tvHospital;
        private TextView tvRoom;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();

        }


        private void assignViews() {
            llbg = (RelativeLayout) itemView.findViewById(R.id.llbg);
            view = itemView.findViewById(R.id.view);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvState = (TextView) itemView.findViewById(R.id.tvState);
            tvHospital = (TextView) itemView.findViewById(R.id.tvHospital);
            tvRoom = (TextView) itemView.findViewById(R.id.tvRoom);
        }
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {

        View bgview = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_doctor, null);
        return new ViewHolder(bgview);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position, boolean isItem) {
        // With a null or empty list nothing is filled and no click listeners are attached, but the
        // tags below are still set.
        if (list != null && list.size() > 0) {
            PatientMine.PatientsBean patientsBean = list.get(position);
            // The divider view at the top is shown only on the first row.
            if (position == 0) {
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.view.setVisibility(View.GONE);
            }
            LoaderUtil.loadUrl(patientsBean.getDoctor().getUser().getPhoto(), holder.ivPhoto, 100);

            holder.tvName.setText(patientsBean.getDoctor().getName());
            // This default label stays when no levels are stored or none matches. The stored JSON
            // is parsed again on every bind.
            String level = "住院医师";
            String levelStr = SharedUtils.getString(context, "level");
            if (!TextUtils.isEmpty(levelStr)) {
                DoctorLevel doctorLevel = JSONObject.parseObject(levelStr, DoctorLevel.class);
                for (DoctorLevel.LevelsBean levelsBean : doctorLevel.levels) {
                    // Compares the numeric level as text with each title and takes the first
                    // match; for example, level 3 matches a title "3".
                    if (("" + patientsBean.getDoctor().getLevel()).equals(levelsBean.title)) {
                        level = levelsBean.content;
                        break;
                    }
                }
            }
            holder.tvType.setText(level);
            holder.tvHospital.setText(patientsBean.getHospital().getName());
            holder.tvRoom.setText(patientsBean.getDoctor().getJob());
            // States 0 and 1 show coloured unsigned and signed text. Any other value leaves the
            // text as it was.
            switch (patientsBean.getDoctor().getState()) {
                case 0:
                    holder.tvState.setText(Html.fromHtml("<font color='#f6822b'>未签约</font>"));
                    break;
                case 1:
                    holder.tvState.setText(Html.fromHtml("<font color='#20a871'>已签约</font>"));
                    break;
            }
            holder.llbg.setOnClickListener(this);
            holder.llbg.setOnLongClickListener(this);

        }
        // Set outside the list check so the handlers always find an Integer tag to cast.
        holder.llbg.setTag(position);
        holder.itemView.setTag(position);
    }


    @Override
    public int getAdapterItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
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
        // Returning false leaves the long press unconsumed, so Android may also deliver a normal
        // click when the press is released.
        return false;
    }

}
