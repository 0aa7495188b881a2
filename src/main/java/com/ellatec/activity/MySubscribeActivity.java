/*
 * Shows the signed-in user's appointments as a paged list with pull-to-refresh and load-more.
 * ResumeDatas and a pull-down reset the page counter begin to 1 and call getMySubsrcibe, while a
 * load-more raises begin by one; each call posts appointment/mine with that counter. OnReceive
 * hands the raw reply to a main-thread Handler. The Handler parses the reply, replaces or extends
 * the shared list, toggles load-more and the empty view, and refreshes the adapter. Tapping a row
 * opens SubscribleDateilsActivity with that appointment's id.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.MySubscribleAdapter;
import com.ellatec.bean.AppintmentMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约
 */
public class MySubscribeActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_subscribe);
        // The handler must exist before any reply arrives, since OnReceive sends to it without a
        // null check.
        initHandler();
    }

    private XRefreshView xrview;
    private RecyclerView rvview;
    private ViewStub viewStub;

    @Override
    public void initViews() {
        assignViews();
    }

    private void assignViews() {
        xrview = (XRefreshView) findViewById(R.id.xrview);
        rvview = (RecyclerView) findViewById(R.id.rvview);
        viewStub = (ViewStub) findViewById(R.id.viewStub);
    }


    @Override
    public void initDatas() {
        setTitle("我的预约");
        // Load-more stays off until the first page arrives; the handler turns it on after a page-1
        // reply.
        xrview.setPullLoadEnable(false);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);
        View emotyview = View.inflate(this, R.layout.sub_empty, null);
        xrview.setEmptyView(emotyview);
    }

    MySubscribleAdapter mySubscribleAdapter;
    /**
     * Rows shown by the adapter and indexed by OnItemClick; cleared on a page-1 reply and appended
     * to on later pages.
     */
    List<AppintmentMineBean.AppointmentsBean> list = new ArrayList<>();

    @Override
    public void setDatas() {
        mySubscribleAdapter = new MySubscribleAdapter(MySubscribeActivity.this, this, list);
        rvview.setAdapter(mySubscribleAdapter);
        mySubscribleAdapter.setCustomLoadMoreView(new FooterView(this));
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Waits 1000 ms, then resets begin to 1 so the reply replaces the list instead of
                // extending it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        begin = 1;
                        getMySubsrcibe();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Waits 500 ms and requests the next page; begin is incremented before the call,
                // so the first load after page 1 asks for page 2.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        begin++;
                        getMySubsrcibe();
                    }
                }, 500);
            }

        });
    }

    @Override
    public void ResumeDatas() {
        // Reloads from page 1 each time this hook runs, discarding rows already loaded.
        begin = 1;
        getMySubsrcibe();
    }

    @Override
    public void OnItemClick(View v, int position) {
        LogUtils.e(TAG, position);
        intent = new Intent(this, SubscribleDateilsActivity.class);
        // position indexes list directly; the id is sent as a String by concatenating it with an
        // empty string.
        intent.putExtra("id", "" + list.get(position).getId());
        Jump(intent);
    }


    @Override
    public void OnLongItemClick(View v, int position) {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        // Replies to any other request keep what at 0, which the switch in handleMessage ignores.
        if (requestname.equals("appointment/mine"))
            msg.what = 1;
        handler.sendMessage(msg);

    }

    private Handler handler;
    private Message msg;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        appintmentMineBean = JSONObject.parseObject(msg.obj.toString(), AppintmentMineBean.class);
                        // A page-1 reply clears the old rows and re-enables load-more before the
                        // new rows are judged.
                        if (begin == 1) {
                            list.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        if (appintmentMineBean != null && appintmentMineBean.getStatus().equals("1") && appintmentMineBean.getAppointments() != null && appintmentMineBean.getAppointments().size() > 0) {
                            xrview.enableEmptyView(false);
                            list.addAll(appintmentMineBean.getAppointments());
                            // Fewer than 10 rows marks the last page: with 7 rows back, load-more
                            // is switched off and the footer removed, while exactly 10 leaves it
                            // on for another request.
                            if (appintmentMineBean.getAppointments().size() < 10) {
                                xrview.setPullLoadEnable(false);
                                mySubscribleAdapter.removeFooterView();
                            }
                        } else {
                            // A failed status, a null bean or an empty page ends paging; the empty
                            // view appears only on page 1, so an empty later page keeps the rows
                            // already shown.
                            xrview.setPullLoadEnable(false);
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        // Both indicators are stopped on every reply, whichever gesture started
                        // it.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mySubscribleAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void getMySubsrcibe() {
        // Without a login nothing is sent.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.begin", begin);
            params.put("query.desc", true);
            params.put("query.order", "addTime");
            pullpost("appointment/mine", params);
        }
    }

    /**
     * Page counter sent as query.begin; starts at 1.
     */
    int begin = 1;

    AppintmentMineBean appintmentMineBean;
}
