/*
 * Shows the logged-in user's profile fields and lets each one be edited in one of three ways: an
 * editor activity for nickname, signature, height, weight and blood pressure, a two-choice dialog
 * for sex and marriage, and a date picker for the birthday. initDatas fills the labels from
 * Constants.loginBean. Editor results arrive in onActivityResult, keyed by the request code sent
 * with Jump. Dialog results arrive in confirm and dates in GoSelect. Each route reports a type
 * code and text to the InfoListener, and most also update their label. assignViews must run before
 * setListener or initDatas, which use its fields.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bangqu.activity.EditViewActivity;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.listener.DateListener;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.view.DateTimePickDialog;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.dialog.SexDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.listener.InfoListener;
import com.ellatec.util.Constants;

public class MyInformationFragment extends BaseFragment implements ConfirmListener,DateListener{
	/**
	 * Receives every edit as a type code plus text: 0 sex, 1 nickname, 2 intro, 3 height, 4
	 * weight, 5 marriage, 6 birthday, 18 upper and 19 lower blood pressure.
	 */
	InfoListener infoListener;
	private RelativeLayout rlNickName;
	private TextView tvNickName;
	private RelativeLayout rlIntro;
	private TextView tvIntro;
	private RelativeLayout rlSex;
	private TextView tvSex;
	private RelativeLayout rlHeight;
	private TextView tvHeight;
	private RelativeLayout rlWeight;
	private TextView tvWeight;
	private RelativeLayout rlMarriage;
	private TextView tvMarriage;
	private RelativeLayout rlBirthDay;
	private TextView tvBirthDay;

	private RelativeLayout rlXueYaUp;
	private TextView tvXueYaUp;
	private RelativeLayout rlXueYaDown;
	private TextView tvXueYaDown;
	private void assignViews() {
		rlNickName=(RelativeLayout)view.findViewById(R.id.rlNickName);
		tvNickName=(TextView)view.findViewById(R.id.tvNickName);
		rlIntro=(RelativeLayout)view.findViewById(R.id.rlIntro);
		tvIntro=(TextView)view.findViewById(R.id.tvIntro);

		rlSex=(RelativeLayout)view.findViewById(R.id.rlSex);
		tvSex=(TextView)view.findViewById(R.id.tvSex);
		rlHeight=(RelativeLayout)view.findViewById(R.id.rlHeight);
		tvHeight=(TextView)view.findViewById(R.id.tvHeight);
		rlWeight=(RelativeLayout)view.findViewById(R.id.rlWeight);
		tvWeight=(TextView)view.findViewById(R.id.tvWeight);
		rlMarriage=(RelativeLayout)view.findViewById(R.id.rlMarriage);
		tvMarriage=(TextView)view.findViewById(R.id.tvMarriage);
		rlBirthDay=(RelativeLayout)view.findViewById(R.id.rlBirthDay);
		tvBirthDay=(TextView)view.findViewById(R.id.tvBirthDay);

		rlXueYaUp=(RelativeLayout)view.findViewById(R.id.rlXueYaUp);
		tvXueYaUp=(TextView)view.findViewById(R.id.tvXueYaUp);
		rlXueYaDown=(RelativeLayout)view.findViewById(R.id.rlXueYaDown);
		tvXueYaDown=(TextView)view.findViewById(R.id.tvXueYaDown);

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlNickName:
				// Text fields open EditViewActivity with a title, the current text and a code. The
				// second argument to Jump repeats that code, so onActivityResult can tell which
				// field came back.
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","昵称");
				intent.putExtra("code",1);
				intent.putExtra("content",tvNickName.getText());
				Jump(intent,1);
				break;
			case R.id.rlIntro:
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","签名");
				intent.putExtra("code",2);
				intent.putExtra("content",tvIntro.getText());
				Jump(intent,2);
				break;
			case R.id.rlSex:
				// Sex and marriage use the two-choice dialog with codes 1 and 2, which confirm
				// maps to listener types 0 and 5.
				SexDialog sexDialog=new SexDialog(getContext(),this,"男","女",1);
				sexDialog.show();
				break;
			case R.id.rlHeight:
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","身高");
				intent.putExtra("code",3);
				// The number extra is passed only for height, weight and the two blood-pressure
				// fields.
				intent.putExtra("number",1);
				intent.putExtra("content",tvHeight.getText());
				Jump(intent,3);
				break;
			case R.id.rlWeight:
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","体重");
				intent.putExtra("code",4);
				intent.putExtra("number",1);
				intent.putExtra("content",tvWeight.getText());
				Jump(intent,4);
				break;
			case R.id.rlMarriage:
				SexDialog MarriageDialog=new SexDialog(getContext(),this,"已婚","未婚",2);
				MarriageDialog.show();
				break;
			case R.id.rlBirthDay:
				// Seeds the picker with the stored birthday, or with 2000-1-1 when the stored
				// value is blank.
				DateTimePickDialog dateTimePickDialog=new DateTimePickDialog(getActivity(),
						!StringUtil.isBlank(Constants.loginBean.getUser().getBirthday())
								? Constants.loginBean.getUser().getBirthday():"2000-1-1");
				// Only the date part is shown; the chosen date comes back through GoSelect.
				dateTimePickDialog.setTimePicker(View.GONE);
				dateTimePickDialog.setDateListener(this);
				dateTimePickDialog.dateTimePicKDialog(tvBirthDay);
				break;
			case R.id.rlXueYaUp:
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","高压");
				intent.putExtra("code",18);
				intent.putExtra("number",1);
				intent.putExtra("content",tvXueYaUp.getText());
				Jump(intent,18);
				break;
			case R.id.rlXueYaDown:
				intent=new Intent(getActivity(),EditViewActivity.class);
				intent.putExtra("title","低压");
				intent.putExtra("code",19);
				intent.putExtra("number",1);
				intent.putExtra("content",tvXueYaDown.getText());
				Jump(intent,19);
				break;
		}
	}

	@Override
	public void ResumeDatas() {

	}

	@Override
	public void setContentView() {
		layout_2=R.layout.fragment_information;
	}

	@Override
	public void initViews() {
		assignViews();
	}

	@Override
	public void initDatas() {
		LoginBean loginBean= Constants.loginBean;
		try {
			// A label is overwritten only when its stored value is non-blank, so blank fields keep
			// the layout's text. Any exception, such as a null user, skips every remaining field.
			if (loginBean!=null) {
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getNickname()))
					tvNickName.setText(Constants.loginBean.getUser().getNickname());
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getIntro()))
					tvIntro.setText(Constants.loginBean.getUser().getIntro());
				LogUtils.e(TAG,"intro--"+Constants.loginBean.getUser().getIntro());
				// Concatenating a boolean yields "true" or "false", never blank, so this check
				// always passes and the sex label is always set.
				if(!StringUtil.isBlank(""+Constants.loginBean.getUser().isMale()))
					tvSex.setText(Constants.loginBean.getUser().isMale()?"男":"女");
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getHeight()))
					tvHeight.setText(Constants.loginBean.getUser().getHeight());
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getWeight()))
					tvWeight.setText(Constants.loginBean.getUser().getWeight());
				// Marriage is always written: "1" gives 已婚, and anything else, blank included,
				// gives 未婚.
				tvMarriage.setText(!StringUtil.isBlank(Constants.loginBean.getUser().getMarital())
						&&Constants.loginBean.getUser().getMarital().equals("1")?"已婚":"未婚");
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getBirthday()))
					tvBirthDay.setText(Constants.loginBean.getUser().getBirthday());
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getDownBlood()))
					tvXueYaDown.setText(Constants.loginBean.getUser().getDownBlood());
				if(!StringUtil.isBlank(Constants.loginBean.getUser().getUpBlood()))
					tvXueYaUp.setText(Constants.loginBean.getUser().getUpBlood());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDatas() {

	}

	@Override
	public void setListener() {
		rlNickName.setOnClickListener(this);
		rlIntro.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlHeight.setOnClickListener(this);
		rlWeight.setOnClickListener(this);
		rlMarriage.setOnClickListener(this);
		rlBirthDay.setOnClickListener(this);
		rlXueYaUp.setOnClickListener(this);
		rlXueYaDown.setOnClickListener(this);
	}

	@Override
	public void Receive(String requestname, String response) {

	}

	public void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	@Override
	public void confirm(int code, boolean isMan) {
		// The label and the listener are updated only when a listener is set; without one the
		// choice is dropped.
		if (code==1&&infoListener!=null) {
			infoListener.infotype(0,isMan?"男":"女");
			tvSex.setText(isMan?"男":"女");
		}
		if (code==2&&infoListener!=null) {
			infoListener.infotype(5,isMan?"已婚":"未婚");
			tvMarriage.setText(isMan?"已婚":"未婚");
		}
	}

	@Override
	public void GoSelect(int id, String time) {
		// tvBirthDay is handed to the picker in onClick and is not touched here; only the listener
		// receives the date, as type 6.
		LogUtils.e(TAG,time);
		if (infoListener!=null) {
			infoListener.infotype(6,time);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent leaves every label and the listener untouched; resultCode is not
		// checked.
		if(data==null)
			return;
		// content is null if the editor put no "content" extra, and a null content is still set
		// and forwarded.
		String content=data.getStringExtra("content");
		switch (requestCode) {
			case 1:
				tvNickName.setText(content);
				break;
			case 2:
				tvIntro.setText(content);
				break;
			case 3:
				tvHeight.setText(content);
				break;
			case 4:
				tvWeight.setText(content);
				break;
			case 18:
				tvXueYaUp.setText(content);
				break;
			case 19:
				tvXueYaDown.setText(content);
				break;
		}
		// The request code doubles as the listener type, so codes 1 to 4, 18 and 19 reach the
		// listener unchanged. An unknown code is still forwarded without touching any label.
		if (infoListener!=null) {
			infoListener.infotype(requestCode,content);
		}
	}
}
