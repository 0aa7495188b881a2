/*
 * Fills a treatment detail screen from the TreatBean in the fragment arguments and shows its open
 * state as a checkbox. initDatas reads the bean and the mine flag, and setDatas writes the usage
 * count, the texts and the checkbox state. setListener forwards checkbox changes to the
 * SecListener supplied through setSecListener. Whether the checkbox can be clicked depends on mine
 * and on the logged-in user's symptom list.
 */
package com.ellatec.fragment;

import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.bean.TreatBean;
import com.ellatec.listener.SecListener;
import com.ellatec.util.Constants;

import java.util.List;

public class TreatFragment extends BaseFragment {
    private TextView tvName;

    private TextView tvPlayCount;
    private TextView tvScheme;
    private TextView tvScentedTea;
    private CheckBox tvState;
    private TextView tvExplanation;
    private TextView tvTaboo;
    TreatBean treatBean;
    SecListener secListener;
    /**
     * Read from the "arg" argument, false when it is missing; only when true can the checkbox be
     * clickable.
     */
    boolean mine;
    @Override
    public void setContentView() {
        layout_2=R.layout.fragment_treat;
    }

    @Override
    public void initViews() {
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPlayCount = (TextView) view.findViewById(R.id.tvPlayCount);
        tvScheme = (TextView) view.findViewById(R.id.tvScheme);
        tvScentedTea = (TextView) view.findViewById(R.id.tvScentedTea);
        tvState = (CheckBox) view.findViewById(R.id.tvState);
        tvExplanation = (TextView) view.findViewById(R.id.tvExplanation);
        tvTaboo = (TextView) view.findViewById(R.id.tvTaboo);

    }

    @Override
    public void initDatas() {
        mine=getArguments().getBoolean("arg",false);
        treatBean=(TreatBean)getArguments().getSerializable("treatBean");

    }

    @Override
    public void setDatas() {
        // A used count equal to the total is shown as 0, so 5 of 5 reads 0/5 while 3 of 5 reads
        // 3/5.
        int usedCount = treatBean.nowCouint;
        if(treatBean.nowCouint==treatBean.totalCount){
            usedCount = 0;
        }
        tvPlayCount.setText(Html.fromHtml("已使用次数：<font color='#20a871'>" +usedCount + "</font>/" + treatBean.totalCount));
        tvScentedTea.setText(Html.fromHtml("香片：<font color='#20a871'>" + treatBean.tea + "</font>"));
        // The symptom string is split on commas. With more than two entries, a second entry of "1"
        // forces the checkbox off and unclickable. In every other case the checkbox shows
        // treatBean.open and is clickable only when mine is true.
        List<String> symptomList = StringUtil.getList(Constants.loginBean.getUser().getSymptom(),",");
        if(symptomList==null||symptomList.size()<=2){
            // If the change listener is already attached, this setChecked reaches secListener
            // whenever it changes the state.
            tvState.setChecked(treatBean.open);
            if(mine){
                tvState.setClickable(true);
            }else{
                tvState.setClickable(false);
            }
        }else{

            if(symptomList.get(1).equals("1")){
                tvState.setChecked(false);
                tvState.setClickable(false);
            }else{
                tvState.setChecked(treatBean.open);
                if(mine){
                    tvState.setClickable(true);
                }else{
                    tvState.setClickable(false);
                }
            }
        }

        tvExplanation.setText(treatBean.explain);
        tvTaboo.setText(treatBean.taboo);
        tvName.setText(treatBean.name);
        tvScheme.setText(treatBean.intro);
    }

    @Override
    public void setListener() {
        tvState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards every change, whether from a tap or from setChecked; nothing is sent
                // until setSecListener supplies a listener.
                if(secListener!=null){
                    secListener.isOpen(isChecked);
                }
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void Receive(String requestname, String response) {

    }

    @Override
    public void onClick(View v) {

    }

    public void setSecListener(SecListener secListener) {
        this.secListener = secListener;
    }
}
