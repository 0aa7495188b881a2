/*
 * Shows the launch url in a WebView and adds native controls around it. initDatas reads url,
 * title, right and ispl from the Intent, configures the WebView and loads the page. For urls
 * containing "courseReport/view", setDatas also reads plan, doctor and report ids, prepares a
 * share dialog behind the right text, and reveals a bottom bar with a star rating and comment
 * buttons. comment and reply post to doctor-comment/save; OnReceive forwards the response through
 * handler, which parses it and may disable the comment button. Links in the page are intercepted
 * to open new instances of this screen or return to MainActivity.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.bean.ShareBean;
import com.bangqu.utils.AppManager;
import com.bangqu.utils.LogUtils;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.ShareDialog;
import com.ellatec.R;
import com.ellatec.bean.PublicBean;
import com.ellatec.dialog.CommentDialog;
import com.ellatec.listener.ClearListener;
import com.ellatec.listener.ReplyListener;
import com.ellatec.util.Constants;
import com.ellatec.view.StarBarView;
import com.loopj.android.http.RequestParams;

public class WebSetActivity extends BaseActivity implements View.OnClickListener,ReplyListener,ClearListener {
	private WebView wvh5;
	/**
	 * Set only in setDatas for course report urls; otherwise they stay null.
	 */
	String planid, doctorId, reportId;
	private String url = "";
	private String title = "";
	private String right = "";
	private Button btPingLun,btSetBlood,btZiLun;
	private LinearLayout llbottom;
	private StarBarView sbvStarbar;
	private ProgressBar pbCash;
	private Handler handler;
	Message msg;
	/**
	 * Last position reported by the star bar through clear(). At 0, reply leaves the score out.
	 */
	int score=0;
	ShareBean shareBean;
	ShareDialog shareDialog;

	private void assignViews(){
		wvh5 = (WebView) this.findViewById(R.id.wvh5);
		llbottom = (LinearLayout) this.findViewById(R.id.llbottom);
		sbvStarbar = (StarBarView) this.findViewById(R.id.sbv_starbar);
		btPingLun = (Button) this.findViewById(R.id.btPingLun);
		btZiLun = (Button) this.findViewById(R.id.btZiLun);
		btSetBlood = (Button) this.findViewById(R.id.btSetBlood);
		pbCash = (ProgressBar) this.findViewById(R.id.pbCash);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog's own score and text go straight to comment(), separate from the star bar's
		// score field.
		case R.id.btPingLun:
        	new CommentDialog(this,
					new CommentDialog.CommentListener() {
						
						@Override
						public void onCommentConfirm(float score, String text) {
							comment(score, text);
						}
					},"取消","确认").show();
			break;
		case R.id.btZiLun:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "用户自测");
			// The access token goes in as a query parameter, so Constants.loginBean must hold a
			// logged-in user.
			intent.putExtra("url", Inteface.BASE_URL
					+ "examine/?" + "accessToken="
					+ Constants.loginBean.getAccessToken().getAccessToken());
			Jump(intent);
			break;
		case R.id.btSetBlood:
			Jump(MyInfoActivity.class);
			break;
		case  R.id.tvRight:
			// setDatas sets the text "分享" in the same step that creates shareDialog, so the dialog
			// exists whenever this branch shows it.
			if(tvRight.getText().toString().equals("分享")){
				shareDialog.show();
			}
			break;
		}
	}

	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_webset);
		// Creates the handler here, before any request can lead to OnReceive.
		initHander();
	}

	@Override
	public void initViews() {
		assignViews();
		pbCash.setVisibility(View.VISIBLE);
	}

	@Override
	public void initDatas() {
		url = this.getIntent().getStringExtra("url");
		title = this.getIntent().getStringExtra("title");
		right = this.getIntent().getStringExtra("right");
		// ispl defaults to false when absent; true disables the comment button from the start.
		boolean ispl=this.getIntent().getBooleanExtra("ispl",false);
		if(ispl){
			btPingLun.setEnabled(false);
		}else{
			btPingLun.setEnabled(true);
		}
		LogUtils.e(TAG, url);
		pbCash.setMax(100);
		wvh5.getSettings().setJavaScriptEnabled(true);
		wvh5.getSettings().setSupportZoom(true);
		wvh5.getSettings().setUseWideViewPort(true);
		wvh5.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wvh5.getSettings().setLoadWithOverviewMode(true);
		wvh5.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				Log.e("progress==>", progress + "");
				pbCash.setProgress(progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				result.confirm();
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url,
					String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		});

		// 必须在webview上设置webviewclient对象，否则页面跳转时从第三方浏览器打开
		wvh5.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// The url parameter hides the field here. "examine/result" opens a new instance
				// titled "自测详情" and closes this one; "examine/intro" opens one titled "开始自测" and
				// keeps this one in the back stack.
				if(url.indexOf("examine/result") > -1){
					intent = new Intent(WebSetActivity.this,WebSetActivity.class);
					intent.putExtra("title", "自测详情");
					intent.putExtra("url", url);
					Jump(intent);
					finish();
				}else if(url.indexOf("examine/intro") > -1){
					intent = new Intent(WebSetActivity.this,WebSetActivity.class);
					intent.putExtra("title", "开始自测");
					intent.putExtra("url", url);
					Jump(intent);
				}
				else{
					// "mod:examine" returns to MainActivity and closes every WebSetActivity.
					// "mod:index" does the same on the "自测详情" screen, so that test must come
					// before the plain "mod:index" branch, which only closes this screen. Any
					// other link loads in place.
					if (url.indexOf("mod:examine") > -1) {
						Jump(MainActivity.class);
						AppManager.getAppManager().finishActivityclass(WebSetActivity.class);
						finish();
					} else if (title.equals("自测详情") && url.indexOf("mod:index") > -1) {
						Jump(MainActivity.class);
						AppManager.getAppManager().finishActivityclass(WebSetActivity.class);
						finish();
					} else if (url.indexOf("mod:index") > -1) {
						finish();
					} else {
						wvh5.loadUrl(url);
					}
				}
				
				
				// Always true, so every in-place load goes through the explicit loadUrl above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pbCash.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pbCash.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				pbCash.setVisibility(View.GONE);

			}
		});
		// 处理下载事件。
		wvh5.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		if (!StringUtil.isBlank(url)) {
			wvh5.loadUrl(url);
		}
	}

	@Override
	public void setDatas() {

		if (!StringUtil.isBlank(title)) {
			setTitle(title);
		}
		if (!StringUtil.isBlank(right)) {
			setRightText(right);
		}
		// The share setup and the rating/comment bar are prepared only for urls containing
		// "courseReport/view".
		if(url.indexOf("courseReport/view")>-1){
			planid=this.getIntent().getStringExtra("planid");
			doctorId=this.getIntent().getStringExtra("doctorId");
			reportId=this.getIntent().getStringExtra("reportId");
			setRightText("分享");
			shareBean = new ShareBean();
			shareBean.title="报告详情";
			shareBean.SUMMARY = "这是我的报告详情";
			shareBean.APP_NAME="健康云耳机";
			shareBean.url=url;
			shareBean.IMAGE_URL="http://images.example/logo512.png";
			shareDialog = new ShareDialog(this);
			Window win = shareDialog.getWindow();
			// Removes the decor padding and sets full width, content height and bottom gravity, so
			// the share dialog spans the bottom of the screen.
			win.getDecorView().setPadding(0, 0, 0, 0);
			android.view.WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
			win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
			shareDialog.setShare(shareBean);
        	llbottom.setVisibility(View.VISIBLE);
        	// The bar allows up to 5 stars and starts at 1; registering this activity routes its
        	// callbacks to clear().
        	sbvStarbar.setStarMaxNumber(5);
			sbvStarbar.setStarRating(1);
			sbvStarbar.setLinstener(this);
		}
	}

	@Override
	public void setListener() {
		btPingLun.setOnClickListener(this);
		btSetBlood.setOnClickListener(this);
		btZiLun.setOnClickListener(this);
	}

	@Override
	public void ResumeDatas() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; other keys return the default result.
		boolean temp=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back walks WebView history until the launch url shows again, then closes. For
			// example, launch A and follow a link to B: the first back returns to A, and the
			// second finishes.
			if (wvh5.canGoBack() && !wvh5.getUrl().equals(url)) {
				wvh5.goBack();
			} else {
				finish();
			}
		} else {
			temp=super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	private void initHander() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The response is parsed as a PublicBean. Status "1" disables the comment
					// button, and its msg is toasted either way.
					PublicBean publicBean = JSONObject.parseObject(msg.obj.toString(), PublicBean.class);
					if("1".equals(publicBean.getStatus())){
						btPingLun.setEnabled(false);
					}
					ToastUtil.showShort(WebSetActivity.this, publicBean.getMsg());
					break;
				default:
					break;
				}
			}
		};
	}
	@Override 
	public void OnReceive(String requestname,String response){
		// Every response is forwarded. Only doctor-comment/save gets what 1; the rest keep what 0
		// and fall to the default branch.
		msg=new Message();
		msg.obj =response;
		if(requestname.equals("doctor-comment/save")){
			msg.what=1;
		}
		handler.sendMessage(msg);
	}
	/**
	 * Sends the dialog's score together with the doctor, plan and report ids.
	 */
	private void comment(float score, String content) {
		params = new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken()
				.getAccessToken());
		params.put("doctorComment.doctor.id", doctorId);
		params.put("doctorComment.content", content);
		params.put("doctorComment.score", score);
		params.put("doctorComment.plan.id", planid);
		params.put("doctorComment.courseReport.id", reportId);
		post("doctor-comment/save", params);
	}

	/**
	 * Sends only the doctor id and content. The score is added only if the star bar has reported a
	 * position above 0.
	 */
	private void reply( String content) {
		params = new RequestParams();
		params.put("accessToken", Constants.loginBean.getAccessToken()
				.getAccessToken());
		params.put("doctorComment.doctor.id", doctorId);
		params.put("doctorComment.content", content);
		if(score>0)
			params.put("doctorComment.score", score);
		post("doctor-comment/save", params);
	}
	@Override
	public void replyListener(String content) {
		reply(content);
	}
	@Override
	public void clear(int position) {
		// Stores the star position as the score for the next reply.
		score=position;
	}
}
