/*
 * Lists the logged-in user's self-test reports in a pull-to-refresh list, paged from the server,
 * and shows a cached copy first. setDatas restores the last saved list from ObjectUtils under
 * "surveysBeanList" and binds the adapter. ResumeDatas and pull-down reset begin to 1, load-more
 * increments it, and getMyReport posts "survey/mine" for that page. Receive forwards the reply to
 * the handler, which clears the list on page 1, appends the results, saves the list back to the
 * cache and sets the load-more and empty-view state. Tapping an item opens its result page, and
 * tapping tvMine opens the self-test page, or login when logged out.
 */
package com.ellatec.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.Inteface;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.LogUtils;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.WebActivity;
import com.ellatec.adapter.MineZiceAdapter;
import com.ellatec.bean.SurveyMineBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MineReportFragment extends BaseFragment implements OnRecyclerViewItemClickListener {


    ObjectAnimator icon_anim;
    TextView tvMine;
    private XRefreshView xrview;
    private RecyclerView rvview;
    private Handler handler;
    private Message msg;
    MineZiceAdapter mineZiceAdapter;
    /**
     * The 1-based page number shared by the refresh runnables, getMyReport and the handler; the
     * handler reads it when a reply arrives to decide whether to replace or append.
     */
    int begin = 1;
    /**
     * The same list object is handed to the adapter and changed in place, so notifyDataSetChanged
     * shows the changes; setDatas may replace it before the adapter is built.
     */
    List<SurveyMineBean.SurveysBean> list = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMine:
                if (Constants.loginBean == null) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else {
                    intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("title", "用户自测");
                    // The access token goes straight into the query string of the examine page
                    // URL.
                    intent.putExtra("url", Inteface.BASE_URL + "examine/?accessToken=" + Constants.loginBean.getAccessToken().getAccessToken());
                    Jump(intent);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void setContentView() {
        layout_2 = R.layout.fragment_mine_report;
        initHandler();
    }

    @Override
    public void initViews() {
        xrview = (XRefreshView) view.findViewById(R.id.xrview);
        rvview = (RecyclerView) view.findViewById(R.id.rvview);
        tvMine = (TextView) view.findViewById(R.id.tvMine);

    }

    @Override
    public void initDatas() {
        // Load-more starts off; the first page-1 reply turns it on, and a short or empty page
        // turns it off again.
        xrview.setPullLoadEnable(false);
        // 设置时间间隔
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);


        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(getContext());
        xrview.setCustomHeaderView(header);

    }

    @Override
    public void setDatas() {
        try {
            // If the cache read throws or returns null, the code falls back to an empty list, so
            // the adapter always gets a non-null list.
            list = (List<SurveyMineBean.SurveysBean>) ObjectUtils.getObject(getActivity(), "surveysBeanList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null)
            list = new ArrayList<>();
        mineZiceAdapter = new MineZiceAdapter(getActivity(), this, list);
        rvview.setAdapter(mineZiceAdapter);
        xrview.setEmptyView(R.layout.sub_empty);

        tvMine.setVisibility(View.VISIBLE);
        // When started, the animator spins tvMine once around its Y axis, from 0 to 360 degrees
        // over 600 ms, at a constant rate.
        icon_anim = ObjectAnimator.ofFloat(tvMine, "rotationY", 0f, 360f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        icon_anim.setDuration(600);
        icon_anim.setInterpolator(linearInterpolator);
        // The empty view stays on until a reply with results arrives.
        xrview.enableEmptyView(true);
    }

    @Override
    public void setListener() {
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                //获取数据
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // After a one-second delay, page 1 is requested again, and its reply
                        // replaces the list.
                        begin = 1;
                        getMyReport();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // begin moves forward before the request, and the handler treats any begin
                        // other than 1 as an append.
                        begin++;
                        getMyReport();
                    }
                }, 500);
            }
        });
        tvMine.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        // Each resume requests page 1 again, which replaces the list.
        begin = 1;
        getMyReport();
    }

    @Override
    public void OnItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", "自测结果");
        // position indexes list directly, so the adapter must show list in the same order.
        intent.putExtra("url", Inteface.BASE_URL + "survey/view?id=" + list.get(position).getId());
        Jump(intent);

    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void Receive(String requestname, String response) {
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("survey/mine")) {
            msg.what = 1;
        }
        // Unlike the profile screen, the reply is handed to the handler at once.
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Page 1 clears the old rows and turns load-more back on, even if a
                        // previous last page had turned it off.
                        if (begin == 1) {
                            list.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        LogUtils.e(TAG, msg.obj.toString());
                        SurveyMineBean surveyMineBean = JSONObject.parseObject(msg.obj.toString(), SurveyMineBean.class);
                        // Results are appended only for status "1" with a non-empty survey list,
                        // and the whole accumulated list is then cached, so the cache holds every
                        // page loaded so far.
                        if (surveyMineBean != null && surveyMineBean.getStatus().equals("1") && surveyMineBean.getSurveys() != null && surveyMineBean.getSurveys().size() > 0) {
                            list.addAll(surveyMineBean.getSurveys());
                            // A page of fewer than 10 items is treated as the last one: 7 items
                            // turn load-more off, while 10 leave it on.
                            xrview.enableEmptyView(false);
                            ObjectUtils.saveObject(getActivity(), "surveysBeanList", list);
                            //设置加载列表长度
                            if (surveyMineBean.getSurveys().size() < 10)
                                xrview.setPullLoadEnable(false);
                        } else {
                            // On a failed or empty reply, further loading stops; the empty view
                            // appears only on page 1, so rows already shown from earlier pages
                            // stay visible.
                            xrview.setPullLoadEnable(false);
                            if (begin == 1)
                                xrview.enableEmptyView(true);
                        }
                        // Both stop calls run on every reply, ending whichever spinner started the
                        // request.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        mineZiceAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", "用户自测");
                        intent.putExtra("url", Inteface.BASE_URL + "examine/?accessToken=" + Constants.loginBean.getAccessToken().getAccessToken());
                        Jump(intent);
                        break;
                    default:
                        break;
                }
            }
        };

    }


    /**
     * Sends nothing when logged out. Otherwise it posts page begin, newest first by addTime, with
     * query.beginSize 100, and the reply returns through Receive as "survey/mine".
     */
    private void getMyReport() {

        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());// accessToken	我自己的
            params.put("query.begin", begin);// page	控制页码
            params.put("query.beginSize", 100);// rows	每页数目
            params.put("query.desc", true);// 排序
            params.put("query.order", "addTime");// 排序
            pullpost("survey/mine", params);
        }

    }


}
