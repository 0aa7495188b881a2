/*
 * Lists comments on one doctor, page by page, in a pull-to-refresh RecyclerView. The doctor id
 * comes from the "id" extra. getComment posts that id with the page number begin, and the reply
 * goes through OnReceive to a Handler that fills doctorCommentsBeanList, the list given to the
 * adapter. Refresh resets begin to 1 and load-more raises it, so begin is shared state that tells
 * the handler whether to replace or append. An empty first page swaps the list for a "暂无评论"
 * placeholder.
 */
package com.ellatec.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.DoctorReputationAdapter;
import com.ellatec.bean.DoctorCommentBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生评论
 */
public class DoctorCommentActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private XRefreshView xrview;
    private RecyclerView rvview;
    private ViewStub viewStub;
    /**
     * Overwritten in initDatas; getStringExtra gives null when the extra is absent.
     */
    String id = "";
    List<DoctorCommentBean.DoctorCommentsBean> doctorCommentsBeanList = new ArrayList<>();
    DoctorReputationAdapter doctorReputationAdapter;
    /**
     * Page to fetch next, starting at 1. The handler reads it to choose between replacing and
     * appending, so it must still hold the requested page when the reply arrives.
     */
    int begin = 1;
    private Handler handler;
    private Message msg;

    private void assignViews() {
        xrview = (XRefreshView) findViewById(R.id.xrview);
        rvview = (RecyclerView) findViewById(R.id.rvview);
        viewStub = (ViewStub) findViewById(R.id.viewStub);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doctorcomment);
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("评论");
        id = getIntent().getStringExtra("id");
        // Load-more starts enabled. The handler turns it off after a short or empty page and back
        // on with each first page.
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(DoctorCommentActivity.this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(DoctorCommentActivity.this);
        xrview.setCustomHeaderView(header);
    }

    @Override
    public void setDatas() {
        // The adapter is attached before the first request, so replies always find it ready for
        // notifyDataSetChanged.
        doctorReputationAdapter = new DoctorReputationAdapter(DoctorCommentActivity.this, this, doctorCommentsBeanList);
        rvview.setAdapter(doctorReputationAdapter);
        doctorReputationAdapter.setCustomLoadMoreView(new FooterView(this));
        getComment();
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh waits one second, then reloads from page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin = 1;
                        getComment();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Load-more waits half a second and asks for the next page. begin is raised before
                // the request, so the reply is handled as an append.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin++;
                        getComment();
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

    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        // Replies to any other request keep what 0 and are ignored by the handler.
        if (requestname.equals("doctor-comment/search")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DoctorCommentBean doctorCommentBean = null;
                switch (msg.what) {
                    case 1:
                        // A first-page reply replaces the list and re-enables the load-more that
                        // an earlier last page may have turned off.
                        if (begin == 1) {
                            doctorCommentsBeanList.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        doctorCommentBean = JSONObject.parseObject(msg.obj.toString(), DoctorCommentBean.class);
                        xrview.setVisibility(View.VISIBLE);
                        // A null parse, a status other than "1", or an empty comment list all fall
                        // to the else branch.
                        if (doctorCommentBean != null && doctorCommentBean.getStatus().equals("1") && doctorCommentBean.getDoctorComments() != null && doctorCommentBean.getDoctorComments().size() > 0) {
                            doctorCommentsBeanList.addAll(doctorCommentBean.getDoctorComments());
                            // Fewer than a full page means there is nothing more to load
                            if (doctorCommentBean.getDoctorComments().size() < 10) {
                                // With 23 comments, pages 1 and 2 bring 10 each and page 3 brings
                                // 3, which turns load-more off here. With exactly 20, page 3 comes
                                // back empty and the else branch turns it off instead.
                                xrview.setPullLoadEnable(false);
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            // Only an empty first page replaces the list with the placeholder; a
                            // later empty page keeps the comments already shown.
                            if (begin==1) {
                                xrview.setVisibility(View.GONE);
                                View viewInflated = viewStub.inflate();
                                TextView tvEmpty = (TextView) viewInflated.findViewById(R.id.tvEmpty);
                                tvEmpty.setText("暂无评论");
                            }
                        }
                        // Both spinners are stopped on every reply, whichever gesture started it.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        doctorReputationAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Requests only when logged in; otherwise no request is sent and the handler never runs.
     */
    private void getComment() {
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("query.doctorId", id);
            params.put("query.begin", begin);
            pullpost("doctor-comment/search", params);
        }
    }
}
