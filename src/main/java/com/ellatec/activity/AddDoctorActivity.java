/*
 * Shows a paged, searchable list of doctors and opens a doctor's details on tap. Search text, the
 * sort popup, the skill popup, pull-down refresh and load-more each update the shared query fields
 * (name, order, room, begin) and then call getDoctor, which posts a "doctor/search" request. The
 * reply comes back through OnReceive, is tagged what=1 and goes to the Handler built in
 * setContentView. That Handler replaces the list when begin is 1 and appends otherwise, then sets
 * load-more and the empty view. setListener relies on sortWindow, which initDatas creates.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.AppUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.view.FooterView;
import com.bangqu.view.HeaderLoadingView;
import com.ellatec.R;
import com.ellatec.adapter.AddDoctorAdapter;
import com.ellatec.bean.DoctorSearchBean;
import com.ellatec.dialog.ScreenWindow;
import com.ellatec.dialog.SortWindow;
import com.ellatec.listener.InfoListener;
import com.ellatec.listener.OnRecyclerViewItemClickListener;
import com.ellatec.listener.TListener;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class AddDoctorActivity extends BaseActivity implements OnRecyclerViewItemClickListener, TListener, InfoListener, PopupWindow.OnDismissListener {

    private XRefreshView xrview;
    private RecyclerView rvview;
    EditText etSeach;
    RelativeLayout rlSort;
    RelativeLayout rlScreen;
    TextView btSort;
    TextView btScreen;

    private Message msg;
    private Handler handler;

    private AddDoctorAdapter addDoctorAdapter;

    SortWindow sortWindow;
    ScreenWindow screenWindow;
    List<String> stringList = new ArrayList<>();
    /**
     * Page number sent as query.begin, starting at 1; every new query resets it to 1 and load-more
     * increments it.
     */
    int begin = 1;
    /**
     * Sort key sent as query.order; a blank value leaves the parameter out of the request.
     */
    String order = "appointmentSize";
    /**
     * Skill filter chosen in the screen popup, sent as query.skill when not blank.
     */
    String room;

  List<DoctorSearchBean.DoctorsBean> doctorsBeanList = new ArrayList<>();
    /**
     * Search text from etSeach, sent as query.name when not blank.
     */
    String name;

    private void assignViews() {
        xrview = (XRefreshView) findViewById(R.id.xrview);
        rvview = (RecyclerView) findViewById(R.id.rvview);
        etSeach = (EditText) findViewById(R.id.etSeach);
        rlSort = (RelativeLayout) findViewById(R.id.rlSort);
        rlScreen = (RelativeLayout) findViewById(R.id.rlScreen);
        btSort = (TextView) findViewById(R.id.btSort);
        btScreen = (TextView) findViewById(R.id.btScreen);
    }

    @Override
    public void onClick(View view) {
        // Each button toggles its popup by its selected state: unselected shows the window and
        // dims the background to 0.95 alpha, selected dismisses it, and onDismiss later clears
        // both selections and restores full alpha.
        switch (view.getId()) {
            case R.id.rlSort:
                if (!btSort.isSelected()) {
                    sortWindow.show(rlSort);
                    AppUtils.setBackgroundAlpha(this, 0.95f);
                } else {
                    sortWindow.dismiss();
                }
                btSort.setSelected(!btSort.isSelected());
                break;
            case R.id.rlScreen:
                // screenWindow exists only when job data was loaded, so without it the screen
                // button does nothing.
                if (screenWindow == null) {
                    break;
                }
                if (!btScreen.isSelected()) {
                    screenWindow.show(rlScreen);
                    AppUtils.setBackgroundAlpha(this, 0.95f);
                } else {
                    screenWindow.dismiss();
                }
                btScreen.setSelected(!btScreen.isSelected());
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_adddoctor);
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("医师列表");
        xrview.setPullLoadEnable(true);
        xrview.setPinnedTime(100);
        xrview.setMoveForHorizontal(true);
        rvview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvview.setLayoutManager(layoutManager);
        HeaderLoadingView header = new HeaderLoadingView(this);
        xrview.setCustomHeaderView(header);
        // The four labels are indexed 0 to 3, and tListener maps that index to a sort key, so
        // their order must match the cases there.
        stringList.add("不限");
        stringList.add("离我最近");
        stringList.add("评分最高");
        stringList.add("等级最高");
        sortWindow = new SortWindow(this, this, stringList);
        if (Constants.infoJobBean.getJobs() != null) {
            screenWindow = new ScreenWindow(this, Constants.infoJobBean.getJobs(), this);
        }
    }

    @Override
    public void setDatas() {
        addDoctorAdapter = new AddDoctorAdapter(this, this, doctorsBeanList);
        rvview.setAdapter(addDoctorAdapter);
        addDoctorAdapter.setCustomLoadMoreView(new FooterView(this));
        View v = View.inflate(this, R.layout.sub_empty, null);
        xrview.setEmptyView(v);
        // First request uses page 1 and the default appointmentSize sort.
        getDoctor();
    }

    @Override
    public void setListener() {
        etSeach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change restarts at page 1 with the new text; clearing the field gives
                // a blank name, which getDoctor then omits.
                if (charSequence != null) {
                    name = charSequence.toString();
                    begin = 1;
                    getDoctor();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        xrview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // After a 1 second delay, restarts at page 1 so the Handler replaces the list.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        begin = 1;
                        getDoctor();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Moves to the next page so the Handler appends to the list instead of
                        // clearing it.
                        begin++;
                        getDoctor();
                    }
                }, 500);
            }
        });
        rlSort.setOnClickListener(this);
        rlScreen.setOnClickListener(this);
        sortWindow.setOnDismissListener(this);
        if (screenWindow != null) {
            screenWindow.setOnDismissListener(this);
        }
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View view, int position) {
        // position indexes doctorsBeanList, the same list the adapter was built with, and the
        // doctor is passed on as a serializable extra along with from=add.
        DoctorSearchBean.DoctorsBean doctorsBean = doctorsBeanList.get(position);
        intent = new Intent(this, DoctorDetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("doctorsBean", doctorsBean);
        intent.putExtra("from", "add");
        intent.putExtras(mBundle);
        Jump(intent);
    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }

    @Override
    public void tListener(int type, Object o) {
        // The cast value is overwritten for types 0 to 3 and only stays as the sort key for other
        // types. Example: type 2 sends query.order=commentScore, while type 1 sets an empty order
        // that getDoctor leaves out.
        order = (String) o;
        switch (type) {
            case 0:
                order = "appointmentSize";
                break;
            case 1:
                order = "";
                break;
            case 2:
                order = "commentScore";
                break;
            case 3:
                order = "level";
                break;
        }
        begin = 1;
        getDoctor();
    }

    @Override
    public void infotype(int type, String name) {
        // The chosen name becomes the skill filter and the list restarts at page 1.
        room = name;
        begin = 1;
        getDoctor();
    }

    @Override
    public void onDismiss() {
        btSort.setSelected(false);
        btScreen.setSelected(false);
        AppUtils.setBackgroundAlpha(this, 1f);
    }

    @Override
    public void OnReceive(String requestname, String response) {
        // A reply to any other request keeps what=0, which the Handler ignores.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("doctor/search")) {
            msg.what = 1;
        }
        handler.sendMessage(msg);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        // Page 1 replaces the list and re-enables load-more, which an earlier
                        // short or failed page may have turned off.
                        if (begin == 1) {
                            doctorsBeanList.clear();
                            xrview.setPullLoadEnable(true);
                        }
                        DoctorSearchBean doctorSearchBean = JSONObject.parseObject(msg.obj.toString(), DoctorSearchBean.class);
                        // Only status "1" with a non-empty doctor list counts as data. Any other
                        // reply stops further loading and shows the empty view only on page 1, so
                        // a failed later page keeps the rows already shown.
                        if (doctorSearchBean != null && doctorSearchBean.getStatus().equals("1") && doctorSearchBean.getDoctors() != null && doctorSearchBean.getDoctors().size() > 0) {
                            xrview.enableEmptyView(false);
                            doctorsBeanList.addAll(doctorSearchBean.getDoctors());
                            // A page with fewer than 10 doctors is the last one
                            if (doctorSearchBean.getDoctors().size() < 10) {
                                xrview.setPullLoadEnable(false);
                            }
                        } else {
                            xrview.setPullLoadEnable(false);
                            if (begin == 1) {
                                xrview.enableEmptyView(true);
                            }
                        }
                        // Both indicators are stopped because the reply does not say whether
                        // refresh or load-more triggered it.
                        xrview.stopLoadMore();
                        xrview.stopRefresh();
                        addDoctorAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    private void getDoctor() {
        // Without a login there is no access token, so no request is sent and the list stays
        // unchanged.
        if (Constants.loginBean != null) {
            params = new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            // Location comes from saved preferences and is only sent when stored.
            if (!StringUtil.isBlank(SharedUtils.getLat(this))) {
                params.put("query.lat", SharedUtils.getLat(this));
            }
            if (!StringUtil.isBlank(SharedUtils.getLng(this))) {
                params.put("query.lng", SharedUtils.getLng(this));
            }
            if (!StringUtil.isBlank(order)) {
                params.put("query.order", order);
            }
            if (!StringUtil.isBlank(name)) {
                params.put("query.name", name);
            }
            if (!StringUtil.isBlank(room)) {
                params.put("query.skill", room);
            }
            // begin is sent on every request, and descending order is always requested.
            params.put("query.begin", begin);
            params.put("query.desc", true);
            pullpost("doctor/search", params);
        }
    }

}
