/*
 * Binds doctor search results to rows of andview's BaseRecyclerAdapter for choosing a doctor to
 * book. Each bind fills the photo, name, hospital and job. It also shows a level label looked up
 * in a JSON table cached in shared preferences, the skill HTML, a star rating capped at five,
 * colored feature badges and the distance. Every row's background forwards clicks and long clicks
 * to the OnRecyclerViewItemClickListener, using the position stored in its tag.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.DoctorLevel;
import com.ellatec.bean.DoctorSearchBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.LoaderUtil;
import com.ellatec.util.SharedUtils;
import com.ellatec.view.StarBarView;

import java.util.List;

/**
 * 预约选择医生列表
 */
public class AddDoctorAdapter extends BaseRecyclerAdapter<AddDoctorAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    List<DoctorSearchBean.DoctorsBean> list;

    public AddDoctorAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<DoctorSearchBean.DoctorsBean> list) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.list = list;
    }

    @Override
    public AddDoctorAdapter.ViewHolder getViewHolder(View view) {
        return new AddDoctorAdapter.ViewHolder(view);
    }

    @Override
    public AddDoctorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_doctor, null);
        AddDoctorAdapter.ViewHolder holder = new AddDoctorAdapter.ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(AddDoctorAdapter.ViewHolder holder, int position, boolean isItem) {
        // Only the first row shows the top divider.
        if (position == 0) {
            holder.lineTop.setVisibility(View.VISIBLE);
        } else {
            holder.lineTop.setVisibility(View.GONE);
        }
        if (list != null && list.size() > 0) {
            // Any exception, for example a null user or hospital, stops filling the rest of the
            // row. The click wiring after the try still runs.
            try {
                DoctorSearchBean.DoctorsBean doctorsBean = list.get(position);
                LoaderUtil.loadUrl(doctorsBean.getUser().getPhoto(), holder.ivPhoto, 100);
                if (!StringUtil.isBlank(doctorsBean.getName())) {
                    holder.tvDoctorName.setText(doctorsBean.getName());
                }
                if (!StringUtil.isBlank(doctorsBean.getHospital().getName())) {
                    holder.tvHospital.setText(doctorsBean.getHospital().getName());
                }
                if (!StringUtil.isBlank(doctorsBean.getJob())) {
                    holder.tvHospitalRoom.setText(doctorsBean.getJob());
                }
                // This default label stays when there is no cached level table or when no entry
                // matches.
                String level = "住院医师";
                String levelStr = SharedUtils.getString(context, "level");
                if (!TextUtils.isEmpty(levelStr)) {
                    // The cached table is parsed again on every bind.
                    DoctorLevel doctorLevel = JSONObject.parseObject(levelStr, DoctorLevel.class);
                    for (DoctorLevel.LevelsBean levelsBean : doctorLevel.levels) {
                        // The numeric level is turned into a string and matched against each
                        // entry's title. For example, level 3 matches the entry titled "3", and
                        // that entry's content becomes the label.
                        if (("" + doctorsBean.getLevel()).equals(levelsBean.title)) {
                            level = levelsBean.content;
                            break;
                        }
                    }
                }
                holder.tvDoctorType.setText(level);
                if (!StringUtil.isBlank(doctorsBean.getSkill())) {//擅长部分
                    holder.tvSkill.setText(Html.fromHtml(doctorsBean.getSkill()));
                } else {
                    holder.tvSkill.setVisibility(View.GONE);
                }
                // Scores above 5 are clamped to a full five stars. Other scores go through their
                // string form, so 4 becomes "4" and then 4.0f.
                if (doctorsBean.getCommentScore() > 5) {
                    holder.sbvStarbar.setStarRating(5f);
                } else {
                    holder.sbvStarbar.setStarRating(Float.valueOf("" + doctorsBean.getCommentScore()));
                }
                // The badge text is built from the appointment, coupon and diagnosis flags. Each
                // flag adds one marker character followed by its description, and the diagnosis
                // badge starts a new line.
                String tags = "";
                if (doctorsBean.isIfAppointment()) {
                    tags += "门" + "  此医生支持预约门诊";
                }
                if (doctorsBean.isIfCoupon()) {
                    tags += ("  券" + "  可以用代金券支付");
                }
                if (doctorsBean.isIfDiagnosis()) {
                    tags += ("\n" + "问" + "  此医生支持在线问诊");
                }

                // indexOf finds each marker because every marker comes before its own description.
                // For example, with only the coupon flag set the text starts with two spaces, so
                // the marker is at 2 and the span covers 2 to 3. A result of -1 means that flag
                // was off.
                int quan = tags.indexOf("券");//获取某个关键字的位置
                int quansize = (quan + "券".length());//关键字的结束位置
                int wen = tags.indexOf("问");
                int wensize = (wen + "问".length());
                int men = tags.indexOf("门");
                int mensize = (men + "门".length());
                SpannableStringBuilder style = new SpannableStringBuilder(tags);
                // Each found marker gets white text on its own background color, red, orange or
                // green, covering exactly one character.
                if (quan > -1) {
                    style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.red)), quan, quansize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//背景色
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), quan, quansize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
                }
                if (wen > -1) {
                    // The inclusive or exclusive flag only matters if text is later inserted at a
                    // span's edge, and this builder is not edited after setText.
                    style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.orange)), wen, wensize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//背景色
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), wen, wensize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//字体颜色
                }
                if (men > -1) {
                    style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.green)), men, mensize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//背景色
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), men, mensize, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//字体颜色
                }
                holder.tvTag.setText(style);

                // The distance is shown with a km suffix, so 2.5 becomes "2.5km".
                if (!StringUtil.isBlank(doctorsBean.getDistance() + ""))
                    holder.tvDistance.setText(doctorsBean.getDistance() + "km");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This one adapter is the listener for every row. The position stored in rlBg's tag is how
        // onClick and onLongClick know which row fired.
        holder.rlBg.setOnClickListener(this);
        holder.rlBg.setOnLongClickListener(this);
        holder.rlBg.setTag(position);
        holder.itemView.setTag(position);
    }

    /**
     * Each position gets its own view type. onCreateViewHolder ignores viewType, so every type
     * inflates the same layout.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // The row count follows list.size() live.
        return list.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            // The cast relies on the Integer tag set in onBindViewHolder.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // Returning false leaves the long press unconsumed, so Android also delivers a normal
        // click when the finger lifts.
        return false;
    }

    /**
     * The holder looks up the row's child views once at creation, and binding reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private RelativeLayout rlBg;
        private ImageView ivPhoto;
        private TextView tvDoctorName;
        private TextView tvDoctorType, tvDistance;
        private TextView tvHospital;
        private TextView tvHospitalRoom;
        private TextView tvTag;
        private TextView tvEvaluate;
        private TextView tvSkill;
        private StarBarView sbvStarbar;
        private View lineBottom, lineTop;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }

        private void assignViews() {
            rlBg = (RelativeLayout) itemView.findViewById(R.id.rlBg);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            tvDoctorName = (TextView) itemView.findViewById(R.id.tvDoctorName);
            tvDoctorType = (TextView) itemView.findViewById(R.id.tvDoctorType);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
            tvHospital = (TextView) itemView.findViewById(R.id.tvHospital);
            tvHospitalRoom = (TextView) itemView.findViewById(R.id.tvHospitalRoom);
            tvEvaluate = (TextView) itemView.findViewById(R.id.tvEvaluate);
            sbvStarbar = (StarBarView) itemView.findViewById(R.id.sbv_starbar);
            tvSkill = (TextView) itemView.findViewById(R.id.tvSkill);
            tvTag = (TextView) itemView.findViewById(R.id.tvTag);
            lineBottom = itemView.findViewById(R.id.lineBottom);
            lineTop = itemView.findViewById(R.id.lineTop);

        }

    }
}
