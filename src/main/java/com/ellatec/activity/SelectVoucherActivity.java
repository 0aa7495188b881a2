/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and lets the user pick one to
 * return to the caller. getCardVourcher sends the request, and OnReceive posts the reply to a
 * Handler. handleMessage parses the reply and refills couponsBeanList, the same list the adapter
 * draws from. Tapping a usable coupon sets it as a serializable extra under the caller's result
 * code and finishes the screen, and the adapter's cancel callback just finishes it.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.SelectVoucherAdapter;
import com.ellatec.bean.CouponMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SelectVoucherActivity extends BaseActivity {
    SelectVoucherAdapter selectVoucherAdapter;
    List<CouponMineBean.CouponsBean> couponsBeanList=new ArrayList<>();
    private XRefreshView xrview;
    private RecyclerView rvview;
    ViewStub viewStub;
    /**
     * Result code passed to setResult. It stays -1 when the caller sent no "code" extra, and then
     * no coupon can be picked.
     */
    int code=-1;
    /**
     * Optional coupon id filter, read as a double. Only a value above 0 is sent, so the default -1
     * asks for every coupon in state 0.
     */
    double id=-1;
    private Handler handler;
    private Message msg;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_selectvoucher);
        code=getIntent().getIntExtra("code",-1);
        id=getIntent().getDoubleExtra("id",-1);
        // The Handler is built here, so it is bound to the looper of the thread running
        // setContentView, and every reply is handled on that thread.
        initHandler();
    }

    @Override
    public void initViews() {
        xrview= (XRefreshView) findViewById(R.id.xrview);
        rvview= (RecyclerView) findViewById(R.id.rvview);
        viewStub= (ViewStub) findViewById(R.id.viewStub);

        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Waits one second before refetching. The refresh spinner stops only when the
                // reply reaches handleMessage.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getCardVourcher();
                       }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });
    }

    @Override
    public void initDatas() {
        setTitle("选择卡券");
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);

        View empatyView= View.inflate(this,R.layout.sub_empty,null);
        xrview.setEmptyView(empatyView);

    }

    @Override
    public void setDatas() {
        selectVoucherAdapter=new SelectVoucherAdapter(this, new OnRecyclerViewItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Appending an empty string turns the state into text, so a numeric 0 and a string
                // "0" both match. Any other state, or a missing result code, shows the toast
                // instead.
                if((couponsBeanList.get(position).getState()+"").equals("0")&&code!=-1){
                    intent=new Intent();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("couponsBean",couponsBeanList.get(position));
                    intent.putExtras(bundle);
                    setResult(code,intent);
                    finish();
                }else{
                    ToastUtil.showShort(SelectVoucherActivity.this, "红包不可用");
                }


            }

            @Override
            public void OnLongItemClick(View view, int position) {

            }
        },couponsBeanList);
        selectVoucherAdapter.setOnCancelSelect(new SelectVoucherAdapter.OnCancelSelect() {
            @Override
            public void onCancelClick() {
                finish();
            }
        });
        rvview.setAdapter(selectVoucherAdapter);
        selectVoucherAdapter.setCustomLoadMoreView(new FooterView(this));
        // First load. The reply handler calls notifyDataSetChanged on selectVoucherAdapter, so the
        // adapter is created above before the request goes out.
        getCardVourcher();
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void ResumeDatas() {

    }
    private void getCardVourcher(){
        // Without a login there is no access token, so nothing is requested and the list is left
        // as it was.
        if(Constants.loginBean!=null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            // Asks only for state 0, the same state the item click treats as usable, with the
            // newest first by addTime.
            params.put("query.state",0);
            if(id>0){
                params.put("query.id", id);
            }

            params.put("query.desc", true);
            params.put("query.order", "addTime");
            pullpost("coupon/mine", params);

        }

    }
    @Override
    public void OnReceive(String requestname, String response) {
        msg=new Message();
        msg.obj=response;
        // Any other request name keeps what at 0, which handleMessage ignores.
        if(requestname.equals("coupon/mine")){
            msg.what=1;
        }
        handler.sendMessage(msg);

    }
    private void initHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        // Clearing first makes each reply replace the list rather than append to
                        // it. A failed or empty reply therefore ends with an empty list and the
                        // empty view.
                        couponsBeanList.clear();
                        xrview.setPullLoadEnable(true);
                        CouponMineBean couponMineBean= JSONObject.parseObject(msg.obj.toString(),CouponMineBean.class);
                        if(couponMineBean!=null&&couponMineBean.getStatus().equals("1")&&couponMineBean.getCoupons()!=null&&couponMineBean.getCoupons().size()>0){
                            couponsBeanList.addAll(couponMineBean.getCoupons());
                            xrview.enableEmptyView(false);
                            // Fewer than 10 coupons is taken to mean there is no further page, so
                            // load-more is turned off and the footer removed. For example, 7
                            // coupons fill the list and hide the footer, while 10 leave load-more
                            // on.
                            if(couponMineBean.getCoupons().size()<10){
                                xrview.setPullLoadEnable(false);
                                selectVoucherAdapter.removeFooterView();
                            }
                        }else{
                            xrview.setPullLoadEnable(false);
                            xrview.enableEmptyView(true);
                        }
                        // Both spinners stop whichever branch ran.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        selectVoucherAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }
}
