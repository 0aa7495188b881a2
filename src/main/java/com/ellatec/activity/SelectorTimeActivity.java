/*
 * Lets the user pick weekdays from a 7-column grid and time slots from a 3-column grid, then
 * returns the picks to the caller. weeklist and timelist hold the 0-based positions chosen so far
 * and are the single source the adapters redraw from through setPosition. The "all" buttons fill
 * or empty a whole list. Commit turns both lists into 1-based comma-separated strings and sends
 * them back under the caller's result code.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.adapter.SelectorTimeAdapter;
import com.ellatec.adapter.SelectorWeekAdapter;
import com.ellatec.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectorTimeActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    private RecyclerView sgWeek;
    private Button btWeek;
    private RecyclerView sgTime;
    private Button btTime;
    private Button btCommit;
    SelectorWeekAdapter selectorWeekAdapter;
    SelectorTimeAdapter selectorTimeAdapter;
    private String weeks="";
    private String times="";
    /**
     * Result code for setResult, taken from the "code" extra with 0 as the default.
     */
    int code=0;
    List<Integer> weeklist=new ArrayList<>();
    List<Integer> timelist=new ArrayList<>();
    private void assignViews() {
        sgWeek = (RecyclerView) findViewById(R.id.sgWeek);
        btWeek = (Button) findViewById(R.id.btWeek);
        sgTime = (RecyclerView) findViewById(R.id.sgTime);
        btTime = (Button) findViewById(R.id.btTime);
        btCommit = (Button) findViewById(R.id.btCommit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btWeek:
                // Toggles the "all" state. Selected fills positions 0 to 6, and unselected empties
                // the list, so any single picks are lost either way.
                btWeek.setSelected(btWeek.isSelected() ? false : true);
                if (btWeek.isSelected()) {
                    weeklist.clear();
                    for(int i=0;i<7;i++){
                        weeklist.add(i);
                    }
                }else{
                    weeklist.clear();
                }
                selectorWeekAdapter.setPosition(weeklist);
                break;
            case R.id.btTime:
                btTime.setSelected(btTime.isSelected() ? false : true);
                if (btTime.isSelected()) {
                    timelist.clear();
                    for(int i=0;i<3;i++){
                        timelist.add(i);
                    }
                }else{
                    timelist.clear();
                }
                selectorTimeAdapter.setPosition(timelist);
                break;
            case R.id.btCommit:
                LogUtils.e(TAG,weeklist.toString());
                LogUtils.e(TAG,timelist.toString());
                // Both lists need at least one entry, otherwise a toast is shown and nothing is
                // returned.
                if(weeklist.size()==0||timelist.size()==0){
                    ToastUtil.showShort(SelectorTimeActivity.this, "请选择时间");
                    return;
                }
                    for (int i:weeklist) {
                        // Positions are shifted to 1-based and joined in click order, not sorted.
                        // For example, weeklist [4, 0] gives "5,1".
                        weeks += (i+1)+",";
                    }
                    // Drops the trailing comma. This cannot fail, since both lists were checked as
                    // non-empty above.
                    weeks = weeks.substring(0,weeks.length()-1);
                    for (int t:timelist) {
                        times += (t+1)+",";
                    }
                    times = times.substring(0,times.length()-1);
                    intent=new Intent();
                    intent.putExtra("weeks", weeks);
                    intent.putExtra("times", times);
                    setResult(code,intent);
                    finish();

                break;

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_selectortime);
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("选择时间");
        code=getIntent().getIntExtra("code",0);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,7);
        sgWeek.setLayoutManager(gridLayoutManager);
        GridLayoutManager timeLayoutManager=new GridLayoutManager(this,3);
        sgTime.setLayoutManager(timeLayoutManager);
    }

    @Override
    public void setDatas() {
        selectorWeekAdapter =new SelectorWeekAdapter(this,this);
        sgWeek.setAdapter(selectorWeekAdapter);
        selectorTimeAdapter=new SelectorTimeAdapter(this,this);
        sgTime.setAdapter(selectorTimeAdapter);
    }

    @Override
    public void setListener() {
        btTime.setOnClickListener(this);
        btWeek.setOnClickListener(this);
        btCommit.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Both adapters report to this one listener, so the clicked view's id tells whether a weekday
     * or a time slot was tapped.
     */
    @Override
    public void OnItemClick(View view, int position) {
        if (view.getId() == R.id.tvWeek) {
            // A tap on a position already in the list removes it, and any other tap adds it, so
            // the list never holds a position twice.
            if (weeklist.size() > 0 && weeklist.contains(position)) {
                    for(int i=0;i<weeklist.size();i++){
                        if(weeklist.get(i)==position){
                            // remove is called with an int, so it removes by index, not by Integer
                            // value.
                            weeklist.remove(i);
                        }
                    }
            } else {
                weeklist.add(position);
            }
            // Any deselection clears the "all" button. Picking all seven days one by one does not
            // set it.
            if(weeklist.size()<7){
                btWeek.setSelected(false);
            }
            selectorWeekAdapter.setPosition(weeklist);
        } else if (view.getId() == R.id.tvTime) {
            if (timelist.size() > 0 && timelist.contains(position)) {
                for(int i=0;i<timelist.size();i++){
                    if(timelist.get(i)==position){
                        timelist.remove(i);
                    }
                }
            } else {
                timelist.add(position);
            }
            // The same rule as for weekdays, with 3 as the full count of time slots.
            if(timelist.size()<3){
                btTime.setSelected(false);
            }
            selectorTimeAdapter.setPosition(timelist);
        }

    }

    @Override
    public void OnLongItemClick(View view, int position) {

    }
}
