/*
 * Lets the user pick one coupon from a list, with a cancel choice above the first entry. Each row
 * shows the coupon's amount, spending threshold, the doctor or hospital it is restricted to, and
 * its expiry date. Only the row at position 0 shows the extra cancel view, whose tap goes to a
 * separately set OnCancelSelect. Taps on a coupon row go to the item listener with the row
 * position taken from the view's tag.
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

public class SelectVoucherAdapter extends BaseRecyclerAdapter<SelectVoucherAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    OnRecyclerViewItemClickListener onItemClickListener;
    Context context;
    List<CouponMineBean.CouponsBean> couponsBeanList;
    /**
     * Optional callback for the cancel view on the first row; while it is null, tapping that view
     * does nothing.
     */
    OnCancelSelect onCancelSelect;

    public void setOnCancelSelect(OnCancelSelect onCancelSelect) {
        this.onCancelSelect = onCancelSelect;
    }

    public SelectVoucherAdapter(Context context, OnRecyclerViewItemClickListener onItemClickListener, List<CouponMineBean.CouponsBean> couponsBeanList) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.couponsBeanList = couponsBeanList;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectvoucher, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
        // Only position 0 shows the cancel view and gets its click handler; every other row hides
        // it.
        if (position == 0) {
            holder.view.setVisibility(View.VISIBLE);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, not at bind time, so setting it after
                    // binding still takes effect.
                    if (onCancelSelect != null)
                        onCancelSelect.onCancelClick();
                }
            });
        } else holder.view.setVisibility(View.GONE);
        try {
            CouponMineBean.CouponsBean couponsBean = couponsBeanList.get(position);
            // The amount is prefixed with the yuan sign, so money 10 shows as ¥10.
            holder.tvAmount.setText("¥" + couponsBean.getMoney());
            // The threshold text combines requirement and money; for example, requirement 100 and
            // money 10 read as spend 100 to deduct 10 yuan.
            holder.tvKe.setText("满" + couponsBean.getRequirement() + ",可抵门诊" + couponsBean.getMoney() + "元现金支付");
            // A doctor restriction takes precedence over a hospital one. With neither, the
            // restriction text is not set by this binding.
            if (couponsBean.getDoctor() != null)
                holder.tvAstrict.setText("仅限app预约 " + couponsBean.getDoctor().getName() + " 医师门诊服务使用");
            else if (couponsBean.getHospital() != null) {
                holder.tvAstrict.setText("仅限app预约 " + couponsBean.getHospital().getName() + " 医院门诊服务使用");
            }
            // Only the first ten characters of the end time are shown, such as the date part of a
            // longer timestamp. A shorter or null value throws and is caught below, after the
            // other labels are already set.
            holder.tvTime.setText("有效期到 " + couponsBean.getEndTime().substring(0, 10));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The click wiring sits outside the try, so a coupon with bad data can still be tapped.
        holder.rlBg.setOnClickListener(this);
        holder.rlBg.setOnLongClickListener(this);
        holder.rlBg.setTag(position);
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Each position has its own view type, so the row-0 holder with the cancel view is never
        // reused for another row.
        return position;
    }

    @Override
    public int getAdapterItemCount() {
        // The list size is the row count, and position 0 is also the row carrying the cancel view.
        return couponsBeanList.size();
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
        return false;
    }

    /**
     * Callback fired when the cancel view above the first coupon is tapped.
     */
    public interface OnCancelSelect {
        void onCancelClick();
    }

    /**
     * The TextView named view is the cancel control that binding shows on row 0; rlBg is the
     * clickable coupon body.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        private TextView view;
        private RelativeLayout rlBg;
        private TextView tvTitle;
        private TextView tvKe;
        private TextView tvAstrict;
        private TextView tvAmount;
        private ImageView ivBo;
        private TextView tvTime;

        private void assignViews() {
            view = (TextView) itemView.findViewById(R.id.view);
            rlBg = (RelativeLayout) itemView.findViewById(R.id.rlBg);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvKe = (TextView) itemView.findViewById(R.id.tvKe);
            tvAstrict = (TextView) itemView.findViewById(R.id.tvAstrict);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            ivBo = (ImageView) itemView.findViewById(R.id.ivBo);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }
}
