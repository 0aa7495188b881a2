/*
 * Shows one web page in a WebView and turns the page's "mod:" links into app navigation. initDatas
 * reads the extras, rewrites an EasyAPI address, wires a progress bar to the page's load progress
 * and starts loading. setDatas then puts the title and the optional right text. The right text's
 * click and the "mod:examine" link both go through toMain, and the back key walks the WebView's
 * history before it leaves the screen.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.ellatec.R;

/**
 * A web page of the backend: extras "title", "url" and an optional "right" text, which (the
 * sign-up flow's "下一步") leads on to the main screen.
 */
public class WebActivity extends BaseActivity {
    private WebView wvh5;
    private ProgressBar pbCash;
    private String url, title, right;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initViews() {
        wvh5 = (WebView) findViewById(R.id.Wvh5);
        pbCash = (ProgressBar) findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        url = getIntent().getStringExtra("url");
        // EasyAPI's pages (feedback) come from its address setting, as otherPost's requests do.
        if (url != null && url.startsWith("https://api.easyapi.com/")) {
            url = Inteface.EASYAPI_URL + url.substring(24);
        }
        title = getIntent().getStringExtra("title");
        right = getIntent().getStringExtra("right");
        // The chrome client reports progress from 0 to 100, so with this max the bar fills exactly
        // when the page is done.
        pbCash.setMax(100);
        wvh5.getSettings().setJavaScriptEnabled(true);
        wvh5.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pbCash.setProgress(progress);
            }
        });
        wvh5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The pages' "mod:" links as WebPayActivity and WebSetActivity read them; other
                // links load here.
                if (link.indexOf("mod:back") > -1) {
                    intent = new Intent(WebActivity.this, MainActivity.class);
                    // Clearing the task drops every screen below, this one included, so the main
                    // screen opens alone with the extra index 2.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("index", 2);
                    Jump(intent);
                } else if (link.indexOf("mod:examine") > -1) {
                    toMain();
                } else if (link.indexOf("mod:index") > -1) {
                    finish();
                } else {
                    view.loadUrl(link);
                }
                // Returning true for every link keeps the WebView from navigating on its own; the
                // else branch loads ordinary links itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                pbCash.setVisibility(View.GONE);
            }
        });
        if (!StringUtil.isBlank(url)) {
            wvh5.loadUrl(url);
        }
    }

    private void toMain() {
        intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes whatever sits above an existing MainActivity in the stack, and finish
        // also ends this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Jump(intent);
        finish();
    }

    @Override
    public void setDatas() {
        if (!StringUtil.isBlank(title)) {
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
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            toMain();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the pages visited inside the WebView; only when there is no
        // history does it leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvh5.canGoBack()) {
            wvh5.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
