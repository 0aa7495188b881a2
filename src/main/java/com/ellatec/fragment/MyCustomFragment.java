/*
 * Shows six yes/no lifestyle answers (smoking, drinking, food, sleep, bowel habits, medication)
 * and lets the user change each one through a two-choice SexDialog. initDatas fills the labels
 * from the logged-in user's comma-separated custom string. Tapping a row opens a dialog tagged
 * with a type code from 7 to 12, and confirm maps that code back to its label and forwards the
 * chosen text to the InfoListener. assignViews must run before setListener, initDatas or confirm,
 * since all three use the view fields it fills.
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

public class MyCustomFragment extends BaseFragment implements ConfirmListener{
	private RelativeLayout rlSmoke;
	private TextView tvSmoke;
	private RelativeLayout rlDrink;
	private TextView tvDrink;
	private RelativeLayout rlFood;
	private TextView tvFood;
	private RelativeLayout rlSleep;
	private TextView tvSleep;
	private RelativeLayout rlDefecation;
	private TextView tvDefecation;
	private RelativeLayout rlMedication;
	private TextView tvMedication;
	/**
	 * Receives each confirmed choice; it must be set through setInfoListener before any dialog is
	 * confirmed, because confirm calls it without a null check.
	 */
	InfoListener infoListener;

	/**
	 * Binds each row container and its value label from the inflated view; an id missing from
	 * fragment_custom leaves its field null.
	 */
	private void assignViews() {
		rlSmoke=(RelativeLayout)view.findViewById(R.id.rlSmoke);
		tvSmoke=(TextView)view.findViewById(R.id.tvSmoke);
		rlDrink=(RelativeLayout)view.findViewById(R.id.rlDrink);
		tvDrink=(TextView)view.findViewById(R.id.tvDrink);
		rlFood=(RelativeLayout)view.findViewById(R.id.rlFood);
		tvFood=(TextView)view.findViewById(R.id.tvFood);
		rlSleep=(RelativeLayout)view.findViewById(R.id.rlSleep);
		tvSleep=(TextView)view.findViewById(R.id.tvSleep);
		rlDefecation=(RelativeLayout)view.findViewById(R.id.rlDefecation);
		tvDefecation=(TextView)view.findViewById(R.id.tvDefecation);
		rlMedication=(RelativeLayout)view.findViewById(R.id.rlMedication);
		tvMedication=(TextView)view.findViewById(R.id.tvMedication);
	}

	@Override
	public void onClick(View v) {
		// Each dialog gets its true choice first and its false choice second, and the trailing
		// number is the type code that confirm switches on.
		switch (v.getId()) {
			case R.id.rlSmoke:
				SexDialog smoke=new SexDialog(getContext(),this,"抽烟","不抽烟",7);
				smoke.show();
				break;
			case R.id.rlDrink:
				SexDialog drink=new SexDialog(getContext(),this,"喝酒","不喝",8);
				drink.show();
				break;
			case R.id.rlFood:
				SexDialog food=new SexDialog(getContext(),this,"规律","不规律",9);
				food.show();
				break;
			case R.id.rlSleep:
				SexDialog sleep=new SexDialog(getContext(),this,"规律","不规律",10);
				sleep.show();
				break;
			case R.id.rlDefecation:
				SexDialog decation=new SexDialog(getContext(),this,"规律","不规律",11);
				decation.show();
				break;
			case R.id.rlMedication:
				SexDialog medication=new SexDialog(getContext(),this,"是","否",12);
				medication.show();
				break;
		}
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void setContentView() {
		layout_2=R.layout.fragment_custom;
	}

	@Override
	public void initViews() {
		assignViews();
	}

	@Override
	public void initDatas() {
		// Runs only when a user is logged in and has a non-blank custom string; otherwise the
		// labels keep their layout defaults.
		if(Constants.loginBean!=null&&!StringUtil.isBlank(Constants.loginBean.getUser().getCustom())){
			try {
				// The string holds six comma-separated flags in fixed order, and "1" picks the
				// first label: "1,0,1,1,0,0" gives 抽烟, 不喝, 规律, 规律, 不规律, 否. A shorter list throws
				// at the first missing index, so the labels before it are set and the rest keep
				// their old text.
				List<String> customList= StringUtil.getList(Constants.loginBean.getUser().getCustom(),",");
				tvSmoke.setText(customList.get(0).equals("1")?"抽烟":"不抽");
				tvDrink.setText(customList.get(1).equals("1")?"喝酒":"不喝");
				tvFood.setText(customList.get(2).equals("1")?"规律":"不规律");
				tvSleep.setText(customList.get(3).equals("1")?"规律":"不规律");
				tvDefecation.setText(customList.get(4).equals("1")?"规律":"不规律");
				tvMedication.setText(customList.get(5).equals("1")?"是":"否");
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
		rlSmoke.setOnClickListener(this);
		rlDrink.setOnClickListener(this);
		rlFood.setOnClickListener(this);
		rlSleep.setOnClickListener(this);
		rlDefecation.setOnClickListener(this);
		rlMedication.setOnClickListener(this);
	}

	@Override
	public void Receive(String requestname, String response) {

	}

	public void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public void confirm(int type, boolean isMan) {
		// For a type outside 7 to 12, text stays empty and that empty text is still forwarded
		// below.
		String text="";
		switch (type) {
			case 7:
				text=isMan?"抽烟":"不抽";
				tvSmoke.setText(text);
				break;
			case 8:
				text=isMan?"喝酒":"不喝";
				tvDrink.setText(text);
				break;
			case 9:
				text=isMan?"规律":"不规律";
				tvFood.setText(text);
				break;
			case 10:
				text=isMan?"规律":"不规律";
				tvSleep.setText(text);
				break;
			case 11:
				text=isMan?"规律":"不规律";
				tvDefecation.setText(text);
				break;
			case 12:
				text=isMan?"是":"否";
				tvMedication.setText(text);
				break;
		}
		// Forwards the same type code with the displayed label, so the listener can tell which
		// habit changed.
		infoListener.infotype(type,text);
	}
}
