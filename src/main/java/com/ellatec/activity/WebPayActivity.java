/*
 * Hosts a payment web page in a WebView within the BaseActivity lifecycle. initDatas reads url,
 * title and right from the launching Intent, configures and loads the page, and setDatas shows the
 * title and right text. When the launch url starts with the base server address, a JavaScript
 * bridge named PINGPP_ANDROID_SDK is exposed; its callPay fetches a server path and posts the body
 * to the handler. Back presses on pay pages raise a HintDialog whose confirm closes the screen,
 * and otherwise step back through WebView history. showMsg sends a finished planOrder payment to a
 * success or fail page.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class WebPayActivity extends BaseActivity  implements View.OnClickListener,ConfirmListener {
	private WebView wvh5;
	private String url="";
	private String title="";
	private String right="";
	HintDialog hintDialog;
	ProgressBar pbCash;
	
	/**
	 * Holds the last Message built in callPay's success callback; it is replaced on each response.
	 */
	private Message msg;
	
	/**
	 * Receives what code 1 with the response body as a String from callPay; both branches take no
	 * action.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			// The title-bar button tests the launch url for "appointment/pay". On a match, leaving
			// needs confirmation through a HintDialog of type 1, which confirm() turns into
			// finish().
			if(url.indexOf(Inteface.BASE_URL+"appointment/pay")>-1){
				hintDialog = new HintDialog(WebPayActivity.this,
						WebPayActivity.this, "是否退出支付", "取消", "确认",1);
				hintDialog.show();
			}else{
				// Comparing with the launch url keeps back from going past the first page. Once
				// the WebView shows the starting page again, back closes the activity instead.
				if(wvh5.canGoBack()&&!wvh5.getUrl().equals(url)){
					wvh5.goBack();
				}else{
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void setContentView() {
		this.setContentView(R.layout.activity_web);
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so page inputs
		// stay visible above it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void initViews() {
		wvh5=(WebView) this.findViewById(R.id.Wvh5);
		pbCash=(ProgressBar) this.findViewById(R.id.pbCash);		
		// The bar is visible before any load starts; onPageFinished or onReceivedError hides it.
		pbCash.setVisibility(View.VISIBLE);
	}

	@Override
	public void initDatas() {
		url=this.getIntent().getStringExtra("url");
		title=this.getIntent().getStringExtra("title");
		right=this.getIntent().getStringExtra("right");
		pbCash.setMax(100);
		wvh5.getSettings().setJavaScriptEnabled(true);
		wvh5.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvh5.getSettings().setUseWideViewPort(true);
		// One flag, computed from the launch url, decides both file access and whether the
		// JavaScript bridge is added below.
		boolean isBasePage = isBaseUrl(url);
		wvh5.getSettings().setAllowFileAccess(isBasePage); // 设置可以访问文件
		wvh5.getSettings().setLoadsImagesAutomatically(true); // 支持自动加载图片
		wvh5.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		wvh5.getSettings().setLoadWithOverviewMode(true);
		wvh5.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 设置WebChromeClient类
		wvh5.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int progress) {
						Log.e("progress==>", progress + "");
						// WebView reports progress from 0 to 100, matching the max set above.
						pbCash.setProgress(progress);
					}

					@Override
					public boolean onJsAlert(WebView view, String url,
							String message, JsResult result) {
						// The alert is confirmed before delegating, so page script continues
						// without waiting for the user.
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
							String message, String defaultValue,
							JsPromptResult result) {
						return super.onJsPrompt(view, url, message, defaultValue, result);
					}
				});
		
		// 必须在webview上设置webviewclient对象，否则页面跳转时从第三方浏览器打开
		wvh5.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Every navigation is intercepted and true is returned, so the WebView never
				// follows a link by itself. "mod:back" restarts MainActivity in a cleared task
				// with index 2, "mod:index" closes this screen, and any other URL is ignored.
				if(url.indexOf("mod:back") > -1){
					intent=new Intent(WebPayActivity.this, MainActivity.class)  ;  
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)  ;  
			        intent.putExtra("index", 2);
			        Jump(intent); 
				}else if(url.indexOf("mod:index") > -1){
					finish();
				}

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
						// Downloads are handed to whichever app handles ACTION_VIEW for the URL.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		// The page loads only after both clients are set, so the first page already reports
		// progress and has its links intercepted.
		if (!StringUtil.isBlank(url)) {
			wvh5.loadUrl(url);
		}
		if (isBasePage) {
			wvh5.addJavascriptInterface(new JSInterface(), "PINGPP_ANDROID_SDK");
		}
	}

	/**
	 * True only for a non-null pageUrl, a non-blank BASE_URL, and a pageUrl that starts with it.
	 * With BASE_URL "B", "B" + "planOrder/pay.jsp" passes and "xB" fails.
	 */
	private boolean isBaseUrl(String pageUrl) {
		return pageUrl != null && !StringUtil.isBlank(Inteface.BASE_URL)
				&& pageUrl.startsWith(Inteface.BASE_URL);
	}
	@Override
	public void confirm(int type, boolean confirmed) {
		if(type==1){
			finish();
		}
	}
	@Override
	public void setDatas() {
		// Title and right text are set only when their extras are non-blank.
		if(!StringUtil.isBlank(title)){
			setTitle(title);
		}
		if (!StringUtil.isBlank(right)) {
			setRightText(right);
		}

	}
	@Override
	public void setListener() {
	}
	@Override
	public void ResumeDatas() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware key tests the launch url for "planOrder/pay.jsp", not the path the
			// title-bar button tests. On a match it shows the same type-1 exit dialog.
			if(url.indexOf(Inteface.BASE_URL+"planOrder/pay.jsp")>-1){
				hintDialog = new HintDialog(WebPayActivity.this,
						WebPayActivity.this, "是否退出支付", "取消", "确认",1);
				hintDialog.show();
			}else{
				if(wvh5.canGoBack()&&!wvh5.getUrl().equals(url)){
					wvh5.goBack();
				}else{
					finish();
				}
			}
			// Returning true consumes every back press, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * The redirect depends on title being exactly "success". In either branch it fires only when
	 * the launch url contains "planOrder/pay": it opens WebActivity on the success or fail jsp and
	 * finishes this screen. For other urls nothing happens.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		if(title.equals("success")){
			if(url.indexOf(Inteface.BASE_URL+"planOrder/pay")>-1){
				intent=new Intent(WebPayActivity.this, WebActivity.class);
				intent.putExtra("title", "支付成功");
				intent.putExtra("url", Inteface.BASE_URL+"planOrder/success.jsp");
				Jump(intent);
				finish();
			}
		}else{
			if(url.indexOf(Inteface.BASE_URL+"planOrder/pay")>-1){
				intent=new Intent(WebPayActivity.this, WebActivity.class);
				intent.putExtra("title", "支付失败");
				intent.putExtra("url", Inteface.BASE_URL+"planOrder/fail.jsp");
				Jump(intent);
				finish();
			}
		}
	}
	class JSInterface {

		// @JavascriptInterface 表示此方法将被JavaScript调用
		@JavascriptInterface
		public void callPay(String url) {
			Log.e("url", url);
			// Drops the first character before appending the rest to BASE_URL, so "/planOrder/x"
			// becomes BASE_URL + "planOrder/x".
			String tempurl = url.substring(1, url.length());
			// The response arrives asynchronously. On success the body is posted to handler as
			// what code 1.
			httpClient.get(Inteface.BASE_URL+tempurl, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.e("onSuccess==>", new String(responseBody));
					msg = new Message();
					msg.what = 1;
					msg.obj = new String(responseBody);
					handler.sendMessage(msg);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e("onFailure==>", statusCode + "");
					// Status 0 means no HTTP response arrived, so only then is a network toast
					// shown; other failures are only logged.
					if (statusCode == 0) {
						ToastUtil.showShort(WebPayActivity.this, "请检查你的网络状况");
					}
				}

			});
		}

		public void back() {
			Log.e("back==>","Back");
		}
	}
	@Override
	public void OnReceive(String requestname, String response) {
		
	}
}
