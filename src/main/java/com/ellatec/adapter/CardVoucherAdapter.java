/*
 * Lists the user's coupons as rows of andview's BaseRecyclerAdapter. Each bind formats the amount,
 * the minimum spend, a usage restriction to one doctor or hospital, and the expiry taken from the
 * end time. Rows forward clicks and long clicks to the OnRecyclerViewItemClickListener, with the
 * position read back from the row background's tag. couponsBeanList is read live for both the
 * count and the binding.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.ellatec.R;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class CardVoucherAdapter extends BaseRecyclerAdapter<CardVoucherAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    List<CouponMineBean.CouponsBean> couponsBeanList;

    public CardVoucherAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<CouponMineBean.CouponsBean> couponsBeanList) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.couponsBeanList = couponsBeanList;
    }

    @Override
    public CardVoucherAdapter.ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public CardVoucherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardvoucher, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(CardVoucherAdapter.ViewHolder holder, int position, boolean isItem) {
        // Only the first row shows the top view.
        if (position == 0) {
            holder.view.setVisibility(View.VISIBLE);
        } else {
            holder.view.setVisibility(View.GONE);
        }
        // An exception, such as an end time shorter than ten characters, stops filling the rest of
        // the row. The listeners after the try are still set.
        try {
            CouponMineBean.CouponsBean couponsBean = couponsBeanList.get(position);
            // For example, money 20 and requirement 100 give "¥20" and a line stating the 100
            // threshold and the 20 discount.
            holder.tvAmount.setText("¥" + couponsBean.getMoney());
            holder.tvKe.setText("满" + couponsBean.getRequirement() + ",可抵门诊" + couponsBean.getMoney() + "元现金支付");

            // When a coupon names both a doctor and a hospital, the doctor wins.
            if (couponsBean.getDoctor() != null) {
                holder.tvAstrict.setText("仅限app预约 " + couponsBean.getDoctor().getName() + " 医师门诊服务使用");
            } else if (couponsBean.getHospital() != null) {
                holder.tvAstrict.setText("仅限app预约 " + couponsBean.getHospital().getName() + " 医院门诊服务使用");
            }
            // Keeps the first ten characters, such as the date part of a "yyyy-MM-dd HH:mm:ss"
            // string.
            holder.tvTime.setText("有效期到 " + couponsBean.getEndTime().substring(0, 10));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // One adapter instance handles clicks for all rows; the tag carries the position to
        // onClick and onLongClick.
        holder.rlBg.setOnClickListener(this);
        holder.rlBg.setOnLongClickListener(this);
        holder.rlBg.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Each position gets its own view type, while onCreateViewHolder inflates the same layout
        // for every type.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        return couponsBeanList.size();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null && v != null) {
            // The cast relies on the Integer position tagged during binding.
            onItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemClickListener != null && v != null) {
            onItemClickListener.OnLongItemClick(v, (int) v.getTag());
        }
        // Returning false leaves the long press unconsumed, so a normal click also follows when
        // the finger lifts.
        return false;
    }

    /**
     * The holder caches the row's child views, found once when the holder is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        private View view;//上线
        private RelativeLayout rlBg;
        private TextView tvTitle, tvKe, tvAstrict, tvAmount, tvTime;
        private ImageView ivBo;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }

        private void assignViews() {
            view = itemView.findViewById(R.id.view);
            rlBg = (RelativeLayout) itemView.findViewById(R.id.rlBg);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvKe = (TextView) itemView.findViewById(R.id.tvKe);
            tvAstrict = (TextView) itemView.findViewById(R.id.tvAstrict);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            ivBo = (ImageView) itemView.findViewById(R.id.ivBo);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

    }
}
