/*
 * Lists the user's coupons from the coupon/mine request in a pull-to-refresh RecyclerView, one
 * page at a time, filtered by a state chosen from the tab position in the fragment arguments.
 * getCardVourcher builds each request from state, id and the page counter begin. Receive wraps the
 * reply in a Message, and the handler parses it on the main thread, replacing the list on page 1
 * and appending to it on later pages. Pull-down resets begin to 1 and pull-up increments it before
 * requesting again. Tapping a coupon whose state is "0" hands it, with the code argument, to the
 * TListener set through settListener.
 */
package com.ellatec.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.CardVoucherAdapter;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.listener.TListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CardVourcherFragment extends BaseFragment implements OnRecyclerViewItemClickListener {
    private Handler handler;
    private XRefreshView xrview;
    private RecyclerView rvview;
    private Message msg;
    private LinearLayout loadingView;

    CardVoucherAdapter cardVoucherAdapter;

    /**
     * Read from the arguments; while it stays -1, OnItemClick never passes a coupon to the
     * listener.
     */
    int code = -1;
    /**
     * Only sent as query.id when above zero, so the default -1 leaves the filter out of the
     * request.
     */
    double id=-1;
    List<CouponMineBean.CouponsBean> couponsBeanList = new ArrayList<>();
    /**
     * Page number sent as query.begin; the handler clears the list only when this is 1, so it must
     * be reset before a refresh request.
     */
    int begin = 1;
    private TextView tvCount;

    // coupon state filter sent to the server, chosen by tab position
    String state="";

    TListener tListener;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_physiothera;
        // The handler is built here, before initViews and setDatas, so it exists before the first
        // reply reaches Receive.
        initHandler();
    }

    @Override
    public void initViews() {
        xrview = (XRefreshView) view.findViewById(R.id.xrview);
        rvview = (RecyclerView) view.findViewById(R.id.rvview);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
    }

    @Override
    public void initDatas() {
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvview.setLayoutManager(layoutManager);
        final HeaderLoadingView header = new HeaderLoadingView(getContext());
        xrview.setCustomHeaderView(header);
        View empatyView=View.inflate(getActivity(),R.layout.sub_empty,null);
        xrview.setEmptyView(empatyView);
    }

    @Override
    public void setDatas() {
        cardVoucherAdapter = new CardVoucherAdapter(getActivity(), this, couponsBeanList);
        // The header is the adapter's first row and holds tvCount, which the handler fills with
        // the total after each reply.
        View headView=cardVoucherAdapter.setHeaderView(R.layout.includ_text, rvview);
        tvCount= (TextView) headView.findViewById(R.id.tvCount);
        rvview.setAdapter(cardVoucherAdapter);
        cardVoucherAdapter.setCustomLoadMoreView(new FooterView(getActivity()));

        int position=getArguments().getInt("position",0);
        code=getArguments().getInt("code",-1);
        id=getArguments().getDouble("id",-1);

        // Tab 0 sends an empty state, tabs 1 to 3 send "0", "1" and "-1"; any other position keeps
        // the empty default.
        switch (position){
            case 0:
                state="";
                break;
            case 1:
                state="0";
                break;
            case 2:
                state="1";
                break;
            case 3:
                state="-1";
                break;
        }
        getCardVourcher();
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The request is delayed by a second, and load-more below by half a second, so the
                // header or footer animation shows first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin = 1;
                        getCardVourcher();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin++;
                        getCardVourcher();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View view, int position) {


        // Concatenating with "" turns any state type into text, so a numeric 0 also matches "0";
        // the code must not be -1 as well.
        if ((""+couponsBeanList.get(position).getState()).equals("0")&&code!=-1){
            if (tListener!=null) {
                tListener.tListener(code, couponsBeanList.get(position));
            }
        }else {
            if (tListener!=null) {
                ToastUtil.showShort(getActivity(),"红包不可用");
            }
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        // Any other request name leaves what at 0, which the handler's switch ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("coupon/mine")) {
            msg.what = 1;
        }

        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        loadingView.setVisibility(View.GONE);
                        xrview.setVisibility(View.VISIBLE);
                        // Page 1 replaces the list, so stale items from an earlier refresh are
                        // dropped and load-more is re-enabled.
                        if (begin == 1) {
                            couponsBeanList.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        CouponMineBean couponMineBean = JSONObject.parseObject(msg.obj.toString(), CouponMineBean.class);
                        // A null bean, a status other than "1", or an empty coupon list all count
                        // as no more data.
                        if (couponMineBean != null && couponMineBean.getStatus().equals("1") && couponMineBean.getCoupons() != null && couponMineBean.getCoupons().size() > 0) {
                            couponsBeanList.addAll(couponMineBean.getCoupons());
                            xrview.enableEmptyView(false);
                            // A page of fewer than 10 coupons is taken as the last one: load-more
                            // is turned off and the footer removed, so 25 coupons give pages of
                            // 10, 10 and 5.
                            if (couponMineBean.getCoupons().size() < 10) {
                                xrview.setPullLoadEnable(false);
                                cardVoucherAdapter.removeFooterView();
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            // The empty view is shown only on page 1, so an empty later page keeps
                            // the items already loaded.
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        cardVoucherAdapter.notifyDataSetChanged();
                        // Every tab shows the total from the response, not the size of the list. An
                        // empty or unreadable reply has no total and leaves the count as it was.
                        if (couponMineBean == null) break;
                        if (state.equals("0")){
                            tvCount.setText("可用券" + couponMineBean.getTotal() + "张");
                        }else {
                            tvCount.setText("总共" + couponMineBean.getTotal() + "张");
                        }

                        break;
                }
            }

            ;
        };
    }

    private void getCardVourcher() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.state", state);
            // Example: with the default id of -1 the query holds only the token, state, sort and
            // page fields.
            if (id>0) {
                params.put("query.id", id);
            }
            params.put("query.desc", true);
            params.put("query.order", "addTime");
            params.put("query.begin", begin);
            pullpost("coupon/mine", params);
        }
    }

    public void settListener(TListener tListener){
        this.tListener=tListener;
    }
}
