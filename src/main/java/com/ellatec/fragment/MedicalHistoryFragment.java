/*
 * Shows five yes/no medical-history answers (allergy, hypertension, diabetes, hyperlipidemia,
 * coronary heart disease). It pre-fills them from the logged-in user's comma-separated symptom
 * string. Tapping a row opens a SexDialog with the options "有" and "无" and a type code from 13 to
 * 17. confirm maps that code back to the row's label and passes the chosen text to the
 * InfoListener.
 */
package com.ellatec.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;
import com.ellatec.dialog.SexDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.InfoListener;
import com.ellatec.util.Constants;

import java.util.List;

public class MedicalHistoryFragment extends BaseFragment implements ConfirmListener{
	private RelativeLayout rlAllergy;
	private TextView Allergy;
	private RelativeLayout rlHypertension;
	private TextView tvHypertension;
	private RelativeLayout rlDiabetes;
	private TextView tvDiabetes;
	private RelativeLayout rlHyperlipidemia;
	private TextView tvHyperlipidemia;
	private RelativeLayout rlCoronaryHeart;
	private TextView tvCoronaryHeart;
	private void assignViews() {
		rlAllergy = (RelativeLayout) view.findViewById(R.id.rlAllergy);
		Allergy = (TextView) view.findViewById(R.id.Allergy);
		rlHypertension = (RelativeLayout) view.findViewById(R.id.rlHypertension);
		tvHypertension = (TextView) view.findViewById(R.id.tvHypertension);
		rlDiabetes = (RelativeLayout) view.findViewById(R.id.rlDiabetes);
		tvDiabetes = (TextView) view.findViewById(R.id.tvDiabetes);
		rlHyperlipidemia = (RelativeLayout) view.findViewById(R.id.rlHyperlipidemia);
		tvHyperlipidemia = (TextView) view.findViewById(R.id.tvHyperlipidemia);
		rlCoronaryHeart = (RelativeLayout) view.findViewById(R.id.rlCoronaryHeart);
		tvCoronaryHeart = (TextView) view.findViewById(R.id.tvCoronaryHeart);
	}
	/**
	 * Must be set through setInfoListener before any dialog answer, since confirm calls it
	 * directly.
	 */
	InfoListener infoListener;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlAllergy:			
			// Each row's code, 13 to 17, is what confirm uses to find the label to update.
			SexDialog allergy=new SexDialog(getContext(),this, "有", "无", 13);
			allergy.show();
			break;
		case R.id.rlHypertension://高血压
			SexDialog Hypertension=new SexDialog(getContext(),this, "有", "无", 14);
			Hypertension.show();
			break;
		case R.id.rlDiabetes://糖尿病
			SexDialog Diabetes=new SexDialog(getContext(),this, "有", "无", 15);
			Diabetes.show();
			break;
		case R.id.rlHyperlipidemia://高血脂症
			SexDialog Hyperlipidemia=new SexDialog(getContext(), this, "有", "无", 16);
			Hyperlipidemia.show();
			break;
		case R.id.rlCoronaryHeart://冠心病
			SexDialog CoronaryHeart=new SexDialog(getContext(),this, "有", "无",17);
			CoronaryHeart.show();
			break;


		default:
			break;
		}
	}

	@Override
	public void setContentView() {
		layout_2=R.layout.fragment_medicalhistory;
		
	}

	@Override
	public void initViews() {
		assignViews();		
	}

	@Override
	public void initDatas() {
		// The symptom string is read by position: 0 allergy, 1 hypertension, 2 diabetes, 3
		// hyperlipidemia, 4 coronary heart. "1" shows 有 and any other value shows 无, e.g.
		// "1,0,0,1,0" marks allergy and hyperlipidemia as 有.
		if (Constants.loginBean!=null&&!StringUtil.isBlank(Constants.loginBean.getUser().getSymptom())) {
			// With fewer than five entries, get throws; it is caught, labels already set keep
			// their text and the rest keep their layout text.
			try {
				List<String> symptomList=StringUtil.getList(Constants.loginBean.getUser().getSymptom(), ",");
				Allergy.setText(symptomList.get(0).equals("1")?"有":"无");
				tvHypertension.setText(symptomList.get(1).equals("1")?"有":"无");
				tvDiabetes.setText(symptomList.get(2).equals("1")?"有":"无");
				tvHyperlipidemia.setText(symptomList.get(3).equals("1")?"有":"无");
				tvCoronaryHeart.setText(symptomList.get(4).equals("1")?"有":"无");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDatas() {
		
	}

	@Override
	public void setListener() {
		rlAllergy.setOnClickListener(this);
		rlHypertension.setOnClickListener(this);
		rlDiabetes.setOnClickListener(this);
		rlHyperlipidemia.setOnClickListener(this);
		rlCoronaryHeart.setOnClickListener(this);
		
	
	}

	@Override
	public void ResumeDatas() {
		
	}

	@Override
	public void Receive(String requestname, String response) {
		
	}

	public void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public void confirm(int type,boolean isMan) {
		// The first dialog option, 有, arrives as true.
		String text=isMan?"有":"无";
		// The listener gets the code and text before the label changes; codes outside 13 to 17
		// reach only the listener.
		infoListener.infotype(type, text);
		switch (type) {
		case 13:
			Allergy.setText(text);
			break;
		case 14:
			tvHypertension.setText(text);
			break;
		case 15:
			tvDiabetes.setText(text);
			break;
		case 16:
			tvHyperlipidemia.setText(text);
			break;
		case 17:
			tvCoronaryHeart.setText(text);
			break;

		default:
			break;
		}
	}

}
