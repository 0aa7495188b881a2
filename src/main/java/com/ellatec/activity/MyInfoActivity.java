/*
 * Shows the signed-in user's profile with a photo, a name and three tabbed pages, and sends each
 * edit to the server. Edits arrive through infotype and are written into local copies of the user
 * fields. updataInfo then posts only the fields that differ from Constants.loginBean's user, and
 * blood values go through upBlood. A successful reply is passed through the handler to setinfo,
 * which copies the changes into loginBean, saves it and reloads the local copies. Photo changes
 * run through capture or pick, then a square crop, an upload and onComplete, which feeds the new
 * URL into the same update path.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.AppManager;
import com.bangqu.utils.ImageUtils;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.ParseFilePath;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.utils.update.util.FileUtil;
import com.ellatec.R;
import com.ellatec.adapter.InfoIndicatorAdapter;
import com.ellatec.bean.PublicBean;
import com.ellatec.dialog.PhotographDialog;
import com.ellatec.listener.InfoListener;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;
import com.ellatec.util.LoaderUtil;
import com.ellatec.util.ObjectUtils;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the InfoListener for the adapter it creates, so the pager's pages can report edited
 * values back through infotype.
 */
public class MyInfoActivity extends BaseActivity implements InfoListener {
	private ImageView ivPhoto;
	private TextView tvName, tvSignature;
	private TabPageIndicator indicator;
	private InfoIndicatorAdapter indicatorAdapter;
	private ViewPager pager;
	/**
	 * Tab titles, one per page, handed to InfoIndicatorAdapter in initDatas.
	 */
	String[] title = { "基本信息", "生活习惯", "我的病史" };
	/**
	 * Local copies of the user's fields. Each update compares them against loginBean's user, and a
	 * value is sent only when it is non-blank and different.
	 */
	private String symptom = "", nickName = "", photo = "", idCard = "",
			age = "", birthday = "", height = "", weight = "", job = "",
			intro = "", deviceToken = "", custom = "", upBlood = "",
			downBlood = "";
	boolean fromLogin;
	/**
	 * Created in initHandler from setContentView, so it exists before OnReceive can post to it.
	 */
	private Handler handler;
	private Message msg;
	private String marital;
	/**
	 * Flag lists behind custom (six entries) and symptom (five entries), each "1" or "0", indexed
	 * by the infotype cases.
	 */
	List<String> customList = new ArrayList<String>();
	List<String> symptomList = new ArrayList<String>();
	/**
	 * Set to true in setDatas when the stored value is null.
	 */
	private Boolean male;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_myinfo);
		initHandler();
	}

	private void assignViews() {
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSignature = (TextView) findViewById(R.id.tvSignature);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * The photo opens PhotographDialog. The right-hand "next" text opens WebActivity on the
	 * examine page with the access token in the query, then closes LoginActivity and this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivPhoto:
			PhotographDialog photographDialog = new PhotographDialog(this);
			photographDialog.show();
			break;
		case R.id.tvRight:// 下一步
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "用户自测");
			intent.putExtra("url", Inteface.BASE_URL + "examine/?accessToken="
					+ Constants.loginBean.getAccessToken().getAccessToken());
			intent.putExtra("right", "下一步");
			Jump(intent);
			AppManager.getAppManager().finishActivityclass(LoginActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		assignViews();
	}

	/**
	 * fromLogin chooses the title and whether the right-hand "next" text is set. Without it the
	 * screen is titled as the user's archive.
	 */
	@Override
	public void initDatas() {
		fromLogin = getIntent().getBooleanExtra("fromLogin", false);
		if (fromLogin) {
			setTitle("完善信息");
			setRightText("下一步");
		} else {
			setTitle("我的档案");
		}
		setTopBgColor(R.color.transparent);
		indicatorAdapter = new InfoIndicatorAdapter(getSupportFragmentManager(),
				this, title);
		pager.setOffscreenPageLimit(0);
		pager.setAdapter(indicatorAdapter);
		indicator.setViewPager(pager);
		tvSignature.setVisibility(View.GONE);
	}

	/**
	 * Requests "qiniu/uptoken" and fills the header and the local copies from loginBean. If any
	 * getter throws, the fields after it keep their previous values.
	 */
	@Override
	public void setDatas() {
		pullpost("qiniu/uptoken", null);
		try {
			LoaderUtil.loadUrl(Constants.loginBean.getUser().getPhoto(), ivPhoto, 100);
			tvName.setText(StringUtil.isBlank(Constants.loginBean.getUser()
					.getNickname()) ? Constants.loginBean.getUser().getUsername()
					: Constants.loginBean.getUser().getNickname());
			tvSignature.setText(StringUtil.isBlank(Constants.loginBean.getUser()
					.getIntro()) ? "还没有设置签名" : Constants.loginBean.getUser()
					.getIntro());
			symptom = StringUtil.isBlank(Constants.loginBean.getUser().getSymptom()) ? "" :Constants.loginBean.getUser().getSymptom();
			// Pads with "0" so that infotype's fixed indexes 0 to 4 exist even when symptom is
			// blank or short.
			symptomList = StringUtil.getList(symptom, ",");
			while (symptomList.size() < 5) symptomList.add("0");
			nickName = StringUtil.isBlank(Constants.loginBean.getUser().getNickname()) ? "" :Constants.loginBean.getUser().getNickname();
			photo=StringUtil.isBlank(Constants.loginBean.getUser().getPhoto()) ? "" :Constants.loginBean.getUser().getPhoto();
			male=Constants.loginBean.getUser().isMale()==null?true:Constants.loginBean.getUser().isMale();
			birthday=Constants.loginBean.getUser().getBirthday();
			height=Constants.loginBean.getUser().getHeight();
			weight=Constants.loginBean.getUser().getWeight();
			intro=Constants.loginBean.getUser().getIntro();
			custom=Constants.loginBean.getUser().getCustom();
			customList = StringUtil.getList(custom, ",");
			while (customList.size() < 6) customList.add("0");
			marital=Constants.loginBean.getUser().getMarital();
			upBlood=Constants.loginBean.getUser().getUpBlood();
			downBlood=Constants.loginBean.getUser().getDownBlood();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		ivPhoto.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {

	}

	/**
	 * Maps a page's edit code to a field. Codes 0 to 6 go straight to updataInfo, 7 to 17 rebuild
	 * a comma list first, and 18 and 19 go to blood/save. Any exception, such as a null value, is
	 * caught and printed.
	 */
	@Override
	public void infotype(int type, String value) {
		try {
			LogUtils.e(TAG, type+"---"+value);
			switch (type) {
			case 0:// 性别
				// Any text other than "男" stores false.
				male=value.equals("男")?true:false;
				updataInfo();
				break;
			case 1:// 昵称
				nickName=value;
				updataInfo();
				break;
			case 2:// 个性签名
				intro=value;
				updataInfo();
				break;
			case 3://身高
				height=value;
				updataInfo();
				break;
				
			case 4://体重
				weight=value;
				updataInfo();
				break;
			case 5://婚否
				// Stored as "1" for "已婚" and "0" for anything else.
				marital=value.equals("已婚")?"1":"0";
				updataInfo();
				break;
				
			case 6://生日
				birthday=value;
				updataInfo();
				break;
				
			// Cases 7 to 12 overwrite fixed positions 0 to 5 of customList with "1" or "0"; a blank or
			// shorter custom is read with "0" for the missing entries, so all six are there.
			case 7://抽烟
				customList.set(0, value.equals("抽烟")?"1":"0");
				setLive();
				break;
				
			case 8://喝酒
				customList.set(1, value.equals("喝酒")?"1":"0");
				setLive();
				break;
				
			case 9:
				customList.set(2, value.equals("规律")?"1":"0");
				setLive();
				break;
				
			case 10:
				customList.set(3, value.equals("规律")?"1":"0");
				setLive();
				break;
				
			case 11:
				customList.set(4, value.equals("规律")?"1":"0");
				setLive();
				break;
			case 12:
				customList.set(5, value.equals("是")?"1":"0");
				setLive();
				break;
				
				
			// Cases 13 to 17 write positions 0 to 4 of symptomList in the same way; symptom is read
			// with at least five entries.
			case 13:
				symptomList.set(0, value.equals("有")?"1":"0");
				setHistory();
				break;
				
			case 14:
				symptomList.set(1, value.equals("有")?"1":"0");
				// Also stores the inverse flag locally, so "有" saves false and any other value
				// saves true.
				SharedUtils.setESC(MyInfoActivity.this, value.equals("有")?false:true);
				setHistory();
				break;
				
			case 15:
				symptomList.set(2, value.equals("有")?"1":"0");
				setHistory();
				break;
	
			case 16:
				symptomList.set(3, value.equals("有")?"1":"0");
				setHistory();
				break;
			case 17:
				symptomList.set(4, value.equals("有")?"1":"0");
				setHistory();
				break;
				
			// Both blood codes post the current pair through upBlood instead of user/update.
			case 18://血压
				upBlood=value;
				upBlood();
				break;
				
			case 19://血压
				downBlood=value;
				upBlood();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the request code, and only runs when data is non-null. The path built here is
	 * used only by request 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {

			String path = Environment.getExternalStorageDirectory()
					+ "/yunerji/yunerji" + StringUtil.getPhotoFileName() + ".png";
			// Camera result: the "data" extra bitmap is written to the built path, and only a
			// successful write leads on to cropping.
			if (requestCode == 1) {
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				boolean isSave = FileUtils.writeFile(path, bitmap);
				if (isSave) {
					File picture = new File(path);
					Log.e(TAG, picture.getPath());
					startPhotoZoom(Uri.fromFile(picture));
				}
			} else if (requestCode == 2) {
				// Gallery result: the picked URI goes straight to cropping.
				Uri uri = data.getData();
				startPhotoZoom(uri);
			} else if (requestCode == 3) {
				// Crop result, which returns its bitmap in extras because startPhotoZoom asks for
				// return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bm = extras.getParcelable("data");
					if (bm != null) {
						// Shows the crop at once with rounded corners, before the upload finishes.
						ivPhoto.setImageBitmap(ImageUtils.toRoundCorner(bm, 100));

						try {
							String name = "yunerji" + StringUtil.getPhotoFileName()
									+ ".png";
							// The file is saved under a name in the yunerji directory, and that
							// same path is handed to the upload together with the inherited token
							// and upCompletionHandler.
							ImageUtils.saveFile(bm, name, this);

							String imgUrl = Environment.getExternalStorageDirectory()
									+ "/yunerji/" + name;
							Log.e(TAG, imgUrl + "/n" + token);
							QiniuUpload.UploadImages(imgUrl,
									FileUtil.getFileName(imgUrl), token, this,
									upCompletionHandler);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Starts the system crop action with request code 3 for a 1:1 image of 150 by 150 pixels. A
	 * null URI starts nothing.
	 */
	public void startPhotoZoom(Uri uri) {

		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(ParseFilePath.getUri(this, uri), "image/*");// crop=true是设置在开启的intent中设置显示的view可以剪切
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪切图片的宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			// return-data makes the crop return the bitmap inside the result Intent, which request
			// 3 reads as "data".
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);

		}
	}

	/**
	 * Receives the uploaded image URL, shows it and sends it as user.photo, because it now differs
	 * from the stored photo.
	 */
	@Override
	public void onComplete(String imageurl) {
		LoaderUtil.loadUrl(imageurl, ivPhoto, 100);
		photo = imageurl;
		updataInfo();
	}

	/**
	 * Both user/update and blood/save map to what 1. Any other request name keeps the default what
	 * of 0, which the handler ignores.
	 */
	@Override
	public void OnReceive(String requestname, String response) {
		msg = new Message();
		msg.obj = response;
		if (requestname.equals("user/update")) {
			msg.what = 1;
		}else if(requestname.equals("blood/save")){
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

	private void initHandler() {
		handler = new Handler() {

			private PublicBean publicBean;

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Only a parsed reply with status "1" shows its message and commits the local
				// edits through setinfo. Any other status leaves loginBean unchanged, so the same
				// fields still differ and are sent again on the next update.
				case 1:// user/update, blood/save
					publicBean = JSONObject.parseObject(
							msg.obj.toString(), PublicBean.class);
					if (publicBean != null
							&& publicBean.getStatus().equals("1")) {
						ToastUtil.showShort(MyInfoActivity.this,
								publicBean.getMsg());
						setinfo();
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Copies each non-blank changed field into loginBean's user, with intro copied whenever it is
	 * non-blank. It then saves loginBean under "loginBean".
	 */
	private void setinfo() {
		try {
			if (!StringUtil.isBlank(photo)
					&& !photo.equals(Constants.loginBean.getUser().getPhoto())) {
				Constants.loginBean.getUser().setPhoto(photo);
			}
			if (!StringUtil.isBlank(symptom)
					&& !symptom.equals(Constants.loginBean.getUser().getSymptom())) {
				Constants.loginBean.getUser().setSymptom(symptom);
			}
			if (!StringUtil.isBlank(nickName)
					&& !nickName.equals(Constants.loginBean.getUser()
							.getNickname())) {
				Constants.loginBean.getUser().setNickname(nickName);
				// The header name is refreshed only here, after the server has accepted the
				// change.
				tvName.setText(nickName);
			}
			if (male!=Constants.loginBean.getUser().isMale()) {
				Constants.loginBean.getUser().setMale(male);
			}
			if (!StringUtil.isBlank(birthday)
					&& !birthday.equals(Constants.loginBean.getUser().getBirthday())) {
				Constants.loginBean.getUser().setBirthday(birthday);
			}
			if (!StringUtil.isBlank(height) && !height.equals(Constants.loginBean.getUser().getHeight())) {
				Constants.loginBean.getUser().setHeight(height);
			}
			if (!StringUtil.isBlank(weight) && !weight.equals(Constants.loginBean.getUser().getWeight())) {
				Constants.loginBean.getUser().setWeight(weight);
			}
			if (!StringUtil.isBlank(intro)) {
				Constants.loginBean.getUser().setIntro(intro);
			}
			if (!StringUtil.isBlank(custom) && !custom.equals(Constants.loginBean.getUser().getCustom())) {
				Constants.loginBean.getUser().setCustom(custom);
			}
			if (!StringUtil.isBlank(marital) && !marital.equals(Constants.loginBean.getUser().getMarital())) {
				Constants.loginBean.getUser().setMarital(marital);
			}
			if (!StringUtil.isBlank(upBlood) && !upBlood.equals(Constants.loginBean.getUser().getUpBlood())) {
				Constants.loginBean.getUser().setUpBlood(upBlood);
			}
			if (!StringUtil.isBlank(downBlood) && !downBlood.equals(Constants.loginBean.getUser().getDownBlood())) {
				Constants.loginBean.getUser().setDownBlood(downBlood);
			}
			// Saved before the reload below, so the stored object already holds the committed
			// values.
			ObjectUtils.saveObject(MyInfoActivity.this, "loginBean",
					Constants.loginBean);			
			try {

				// Reloading the copies from loginBean makes them equal to the stored values, so
				// the next updataInfo sends only newer edits. Here null values are not replaced
				// with defaults, unlike in setDatas.
				symptom = Constants.loginBean.getUser().getSymptom();
				symptomList = StringUtil.getList(symptom, ",");
				while (symptomList.size() < 5) symptomList.add("0");
				nickName = Constants.loginBean.getUser().getNickname();
				photo=Constants.loginBean.getUser().getPhoto();
				male=Constants.loginBean.getUser().isMale();
				birthday=Constants.loginBean.getUser().getBirthday();
				height=Constants.loginBean.getUser().getHeight();
				weight=Constants.loginBean.getUser().getWeight();
				intro=Constants.loginBean.getUser().getIntro();
				custom=Constants.loginBean.getUser().getCustom();
				customList = StringUtil.getList(custom, ",");
				while (customList.size() < 6) customList.add("0");
				marital=Constants.loginBean.getUser().getMarital();
				upBlood=Constants.loginBean.getUser().getUpBlood();
				downBlood=Constants.loginBean.getUser().getDownBlood();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always sends the access token, plus each field that is non-blank and differs from the stored
	 * user. For example, if only the nickname changed to "A", the params are accessToken and
	 * user.nickname=A. A blank value is never sent, so this path cannot clear a field.
	 */
	private void updataInfo() {
		try {
			params = new RequestParams();
			params.put("accessToken", Constants.loginBean.getAccessToken()
					.getAccessToken());
			if (!StringUtil.isBlank(symptom)
					&& !symptom.equals(Constants.loginBean.getUser().getSymptom())) {
				params.put("user.symptom", symptom);
			}
			if (!StringUtil.isBlank(nickName)
					&& !nickName.equals(Constants.loginBean.getUser()
							.getNickname())) {
				params.put("user.nickname", nickName);
			}
			if (!StringUtil.isBlank(photo)
					&& !photo.equals(Constants.loginBean.getUser().getPhoto())) {
				params.put("user.photo", photo);
			}
			if (!StringUtil.isBlank(idCard)
					&& !idCard
							.equals(Constants.loginBean.getUser().getIdCard())) {
				params.put("user.idCard", idCard);
			}
			if (male!=Constants.loginBean.getUser().isMale()) {
				params.put("user.male", male);
			}
			if (!StringUtil.isBlank(age)
					&& !age.equals(Constants.loginBean.getUser().getAge())) {
				params.put("user.age", age);
			}
			if (!StringUtil.isBlank(birthday)
					&& !birthday.equals(Constants.loginBean.getUser().getBirthday())) {
				params.put("user.birthday", birthday);
			}
			if (!StringUtil.isBlank(height)
					&& !height.equals(Constants.loginBean.getUser().getHeight())) {
				params.put("user.height", height);
			}
			if (!StringUtil.isBlank(weight)
					&& !weight.equals(Constants.loginBean.getUser().getWeight())) {
				params.put("user.weight", weight);
			}
			if (!StringUtil.isBlank(job)
					&& !job.equals(Constants.loginBean.getUser().getJob())) {
				params.put("user.job", job);
			}
			if (!StringUtil.isBlank(intro)
					&& !intro.equals(Constants.loginBean.getUser().getIntro())) {
				params.put("user.intro", intro);
			}
			if (!StringUtil.isBlank(deviceToken)
					&& !deviceToken.equals(Constants.loginBean.getUser().getDeviceToken())) {
				params.put("user.deviceToken", deviceToken);
			}
			if (!StringUtil.isBlank(custom) && !custom.equals(Constants.loginBean.getUser().getCustom())) {
				params.put("user.custom", custom);
			}
			if (!StringUtil.isBlank(marital) && !marital.equals(Constants.loginBean.getUser().getMarital())) {
				params.put("user.marital", marital);
			}

			// Posted even when no field differs, in which case only the token goes.
			post("user/update", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends each non-blank blood value without comparing it to the stored one. It has no catch of
	 * its own, so its exceptions reach infotype's handler.
	 */
	private void upBlood(){
		params= new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken()
				.getAccessToken());
		if(!StringUtil.isBlank(upBlood)){
			params.put("blood.up", upBlood);
		}
		if(!StringUtil.isBlank(downBlood)){
			params.put("blood.down", downBlood);
		}
		post("blood/save", params);
	}
	
	/**
	 * Joins symptomList into symptom. For example, with five "0" flags, case 14 with "有" gives
	 * "0,1,0,0,0", which updataInfo sends only if it differs from the stored symptom.
	 */
	private void setHistory(){
		try {
			String sy="";
			for (String s : symptomList) {
				sy += s+",";
			}
			if(!sy.equals(symptom)){
				symptom=sy;
			}
			// The loop leaves a trailing comma, which this drops: ["1","0","1"] becomes "1,0,1,"
			// and then "1,0,1".
			symptom=symptom.substring(0, symptom.length() - 1);
			LogUtils.e(TAG, "symptom:"+symptom);
			updataInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins customList into custom in the same way. For example, stored "0,0,0,0,0,0" followed by
	 * case 7 with "抽烟" sends "1,0,0,0,0,0" as user.custom.
	 */
	private void setLive(){
		try {
			String cu="";
			for (String c : customList) {
				cu += c+",";
			}
			if(!cu.equals(custom)){
				custom=cu;
			}
			// Same trailing-comma trim as setHistory: six flags ["1","0","1","1","0","0"] give
			// "1,0,1,1,0,0".
			custom=custom.substring(0, custom.length() - 1);
			LogUtils.e(TAG, "custom:"+custom);
			updataInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
