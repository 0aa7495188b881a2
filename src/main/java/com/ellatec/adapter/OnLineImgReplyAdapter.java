/*
 * Displays reply comments on a diagnosis as rows showing type, time and text. Each row is inflated
 * with a holder that caches its text views, and binding fills them from the comment at the same
 * index in the list given to the constructor. Errors while reading a comment are caught and
 * printed, so a bad entry leaves its row partly filled instead of stopping the list. The click
 * handlers are empty, and no view here is given them as a listener, so rows only display data.
 */
package com.ellatec.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.DiagnosisViewBean;

import java.util.List;

public class OnLineImgReplyAdapter extends BaseRecyclerAdapter<OnLineImgReplyAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    /**
     * The caller's list is kept as given, and its size is the row count.
     */
    List<DiagnosisViewBean.DiagnosisesBean.DiagnosisCommentsBean> commentList;
    public OnLineImgReplyAdapter(Context context, List<DiagnosisViewBean.DiagnosisesBean.DiagnosisCommentsBean> list) {
        this.commentList = list;
        this.context = context;
    }
    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, final boolean isItem) {
        View bgview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_reply, null);
        ViewHolder holder = new ViewHolder(bgview);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position, final boolean isItem) {
        if(commentList!=null){
            try {
                DiagnosisViewBean.DiagnosisesBean.DiagnosisCommentsBean diagnosisCommentsBean = commentList.get(position);
                // A blank type is replaced by a fixed reply label, so every row shows some
                // heading.
                holder.tvType.setText(StringUtil.isBlank(diagnosisCommentsBean.getType())?"医师回复":diagnosisCommentsBean.getType());
                holder.tvReplyTime.setText(diagnosisCommentsBean.getAddTime());
                holder.tvReplyContent.setText(diagnosisCommentsBean.getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The position is still tagged when the comment failed to load, because this line sits
        // outside the try.
        holder.itemView.setTag(position);
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Even positions get type 1 and odd ones type 2, so holders are recycled only among rows
        // of the same parity; both types inflate the same layout.
        return (position % 2 == 0) ? 1 : 2;
    }

    @Override
    public int getAdapterItemCount() {
        return commentList.size();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
    /**
     * Caches the three text views and the divider found in the inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        private TextView tvType;
        private TextView tvReplyTime;
        private TextView tvReplyContent;
        private View line;

        private void assignViews() {
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvReplyTime = (TextView) itemView.findViewById(R.id.tvReplyTime);
            tvReplyContent = (TextView) itemView.findViewById(R.id.tvReplyContent);
            line = itemView.findViewById(R.id.line);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            assignViews();
        }
    }
}
