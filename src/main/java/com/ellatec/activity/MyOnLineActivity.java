/*
 * Shows the signed-in user's diagnoses as a paged list with pull-to-refresh and load-more. Each
 * refresh, load-more or resume sets the page counter begin and sends a "diagnosis/mine" request,
 * newest addTime first. OnReceive wraps the response in a Message, and the handler parses it on
 * the main thread. The handler replaces the list when begin is 1 and appends to it otherwise, and
 * a page of fewer than 10 items turns load-more off. Tapping a row opens its details by id.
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
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.MyOnlineAdapter;
import com.ellatec.bean.DiagnosisMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyOnLineActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private XRefreshView xrview;
    private RecyclerView rvview;
    private ViewStub viewStub;
    private DiagnosisMineBean diagnosisMineBean;
    /**
     * The adapter holds this same list, so rows change only after the handler mutates it and calls
     * notifyDataSetChanged.
     */
    private List<DiagnosisMineBean.DiagnosisesBean> list = new ArrayList<>();
    private Handler handler;
    MyOnlineAdapter myOnlineAdapter;
    /**
     * Page number sent as query.begin; 1 is the first page and makes the handler replace the list
     * instead of appending.
     */
    int begin = 1;
    private Message msg;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_subscribe);
        // OnReceive sends every response to handler, so this must have run before the first
        // response arrives.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }


    @Override
    public void initDatas() {
        setTitle("我的问诊");
        // Load-more starts off and is turned on by the handler when page 1 arrives.
        xrview.setPullLoadEnable(false);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);
        View emptyview=View.inflate(this,R.layout.sub_empty,null);
        xrview.setEmptyView(emptyview);
    }

    @Override
    public void setDatas() {
        // The adapter gets list itself, so later changes to list show up here.
        myOnlineAdapter = new MyOnlineAdapter(this, this, list);
        rvview.setAdapter(myOnlineAdapter);
        myOnlineAdapter.setCustomLoadMoreView(new FooterView(MyOnLineActivity.this));
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After a 1 s delay, refresh restarts at page 1, which makes the handler
                        // clear the list.
                        begin = 1;
                        getMyOnline();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to the next page before requesting, e.g. begin goes from 2 to 3
                        // for the third page.
                        begin++;
                        getMyOnline();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {
        // Each resume reloads from the first page.
        begin = 1;
        getMyOnline();
    }

    @Override
    public void OnItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.llbg:
                intent = new Intent(this, OnlineDateilsActivity.class);
                // position indexes list, the same list the adapter shows, and the id is passed as
                // a string extra.
                intent.putExtra("id", "" + list.get(position).getId());
                Jump(intent);
                break;
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A new Message per response, since a sent Message belongs to the queue and cannot be
        // reused.
        msg = new Message();
        msg.obj = response;
        // Other request names keep what 0, which the handler ignores.
        if (requestname.equals("diagnosis/mine")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }


    private void assignViews() {
        xrview = (XRefreshView) findViewById(R.id.xrview);
        rvview = (RecyclerView) findViewById(R.id.rvview);
        viewStub = (ViewStub) findViewById(R.id.viewStub);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        diagnosisMineBean = JSONObject.parseObject(msg.obj.toString(), DiagnosisMineBean.class);
                        // The first page resets the list and re-enables load-more before the new
                        // rows are added.
                        if (begin == 1) {
                            list.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        // A page counts only if status is "1" and it holds at least one diagnosis.
                        if (diagnosisMineBean != null && diagnosisMineBean.getStatus().equals("1") && diagnosisMineBean.getDiagnosises() != null
                                && diagnosisMineBean.getDiagnosises().size() > 0) {
                            xrview.enableEmptyView(false);
                            list.addAll(diagnosisMineBean.getDiagnosises());
                            // Fewer than 10 items marks the last page, e.g. 7 items turns
                            // load-more off and removes the footer, while exactly 10 leaves it on.
                            if (diagnosisMineBean.getDiagnosises().size() < 10) {
                                xrview.setPullLoadEnable(false);
                                myOnlineAdapter.removeFooterView();
                            }
                        } else {
                            // An empty or failed reply ends paging; the empty view shows only on
                            // page 1, so rows from earlier pages stay visible.
                            xrview.setPullLoadEnable(false);
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        // Both indicators are stopped, whichever gesture started the request.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        myOnlineAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void getMyOnline() {
        // Without a login no request is sent.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.begin", begin);
            params.put("query.desc", true);
            params.put("query.order", "addTime");
            pullpost("diagnosis/mine", params);
        }
    }
}
