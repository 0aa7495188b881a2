/*
 * Shows the signed-in user's notifications in a pull-to-refresh, load-more list and opens each one
 * when tapped. Refresh and resume set begin back to 1, load more raises it, and both then call
 * getMeaasge to request notification/mine. Each reply comes back through OnReceive, which tags it
 * with what=1 and passes it to the Handler built in initHandler. That handler clears the list on
 * page 1, appends the new items, and updates the load-more and empty-view states of the refresh
 * view. The list is the same object MessageAdapter holds, so it is changed in place and
 * notifyDataSetChanged redraws it.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.MessageAdapter;
import com.ellatec.bean.MessageBean;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.util.Constants;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private XRefreshView xrview;
    private RecyclerView rvview;
    private Handler handler;
    private Message msg;
    MessageAdapter messageAdapter;
    /**
     * Passed to MessageAdapter by reference, so it must only be changed in place with clear and
     * addAll. If it were replaced by a new list, the adapter would keep showing the old one.
     */
    List<MessageBean.NotificationsBean> list = new ArrayList<>();
    /**
     * Page number sent as query.begin, starting at 1. It is set back to 1 on refresh and on
     * resume, and incremented on load more.
     */
    int begin = 1;

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    public void initViews() {
        assignViews();
        initHandler();
    }

    private void assignViews() {
        this.xrview = (XRefreshView) findViewById(R.id.xrview);
        this.rvview = (RecyclerView) findViewById(R.id.rvview);
    }

    @Override
    public void initDatas() {
        setTitle("消息");
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header=new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);
        View emptyview=View.inflate(this,R.layout.sub_empty,null);
        xrview.setEmptyView(emptyview);

    }

    @Override
    public void setDatas() {
        messageAdapter=new MessageAdapter(this,this,list);
        rvview.setAdapter(messageAdapter);
        messageAdapter.setCustomLoadMoreView(new FooterView(this));

    }

    @Override
    public void setListener() {
        // Each callback posts a Runnable on a new Handler, so the request starts 1000 ms after a
        // refresh or 500 ms after a load more. begin is changed inside the Runnable, just before
        // the request is sent.
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin=1;
                        getMeaasge();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        begin++;
                        getMeaasge();
                    }
                }, 500);
            }
        });

    }

    @Override
    public void ResumeDatas() {
        begin=1;
        getMeaasge();
    }

    @Override
    public void OnItemClick(View view, int position) {
        // A notification whose model is "diagnosis" opens the detail screen, with its modelVal
        // turned into a String id. Any other model opens a web page at BASE_URL plus
        // notification/view/ plus the notification id.
        if("diagnosis".equals(list.get(position).getModel())){
            intent=new Intent(this,OnlineDateilsActivity.class);
            intent.putExtra("id",""+list.get(position).getModelVal());
            Jump(intent);
        }else{
            intent=new Intent(this,WebActivity.class);
            intent.putExtra("title","消息详情");
            intent.putExtra("url", Inteface.BASE_URL+"notification/view/"+list.get(position).getId());
            Jump(intent);
        }
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void OnReceive(String requestname, String response) {
        msg=new Message();
        msg.obj=response;
        // Only notification/mine replies get what=1. Any other request name leaves what at 0,
        // which the handler's switch ignores.
        if(requestname.equals("notification/mine")){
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
                        // Page 1 replaces the list: it is cleared before parsing, and load more is
                        // turned back on so that a refresh after reaching the end can page again.
                        // If page 1 fails or comes back empty, the list stays empty and the empty
                        // view is shown.
                        if (begin==1) {
                            list.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        MessageBean messageBean= JSONObject.parseObject(msg.obj.toString(),MessageBean.class);
                        if(messageBean!=null&&messageBean.getStatus().equals("1")&&messageBean.getNotifications()!=null&&messageBean.getNotifications().size()>0) {
                            xrview.enableEmptyView(false);
                            list.addAll(messageBean.getNotifications());
                            // fewer than a full page means there is nothing more to load
                            if(messageBean.getNotifications().size()<10){
                                xrview.setPullLoadEnable(false);
                            }
                        }else{
                            // A failed or empty page stops further paging. On a later page, for
                            // example begin=3 returning no items, the earlier items stay and no
                            // empty view is shown.
                            xrview.setPullLoadEnable(false);
                            if (begin==1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        // Both spinners are stopped whichever action started the request, and then
                        // the adapter redraws from the shared list.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        messageAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }
    /**
     * Requests page begin, sorted by addTime newest first, using the access token from
     * Constants.loginBean. The reply arrives later in OnReceive.
     */
    private void getMeaasge() {
        params=new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("query.begin",begin);//页码
        params.put("query.order","addTime");
        params.put("query.desc",true);//时间倒序
        pullpost("notification/mine",params);
    }

}
