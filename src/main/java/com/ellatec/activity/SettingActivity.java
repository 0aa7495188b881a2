/*
 * Settings menu in which each row starts another screen. Feedback loads an absolute address in
 * WebActivity, while questions and about build their address on Inteface.BASE_URL. Changing the
 * password and third-party binding need a login, and otherwise send the user to LoginActivity with
 * "needback" set. Logout clears the info kept by SharedUtils and closes the screen.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bangqu.base.Inteface;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;

public class SettingActivity extends BaseActivity {
    private RelativeLayout rlFeedback;
    private RelativeLayout rlQuestions;
    private RelativeLayout rlAbout;
    private RelativeLayout rlMotify;
    private RelativeLayout rlThreeLogin;
    private RelativeLayout rlSeting;

    private Button btLogout;

    private void assignViews() {
        rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
        rlQuestions = (RelativeLayout) findViewById(R.id.rlQuestions);
        rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
        rlMotify= (RelativeLayout) findViewById(R.id.rlMotify);
        rlThreeLogin= (RelativeLayout) findViewById(R.id.rlThreeLogin);
        rlSeting= (RelativeLayout) findViewById(R.id.rlSeting);
        btLogout = (Button) findViewById(R.id.btLogout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlFeedback:
                intent=new Intent(this,WebActivity.class);
                intent.putExtra("title", "意见反馈");
                // Unlike the rows below, this address is absolute and does not use
                // Inteface.BASE_URL.
                intent.putExtra("url", "https://api.easyapi.com/feedback?appKey=YOUR_APP_KEY");
                Jump(intent);
                break;
            case R.id.rlQuestions:
                intent=new Intent(this,WebActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", Inteface.BASE_URL+"info/question");
                Jump(intent);
                break;
            case R.id.rlAbout:
                intent=new Intent(this,WebActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", Inteface.BASE_URL+"info/about");
                Jump(intent);
                break;
            case R.id.rlMotify:
                // Constants.loginBean being non-null is the login check used throughout this
                // screen.
                if(Constants.loginBean!=null) {
                    Jump(MotifyPwActivity.class);
                }else{
                    ToastUtil.showShort(this,getResources().getString(R.string.please_login));
                    intent=new Intent(this,LoginActivity.class);
                    // "needback" is passed to LoginActivity so the login can return to the calling
                    // screen rather than start a new flow.
                    intent.putExtra("needback",true);
                    Jump(intent);
                }
                break;
            case R.id.rlThreeLogin:
                if(Constants.loginBean!=null) {
                    Jump(ThirdBoundActivity.class);
                }else{
                    ToastUtil.showShort(this,getResources().getString(R.string.please_login));
                    intent=new Intent(this,LoginActivity.class);
                    intent.putExtra("needback",true);
                    Jump(intent);
                }
                break;
            case R.id.rlSeting:
               intent=new Intent(this,AppPermanentActivity.class);
                // "isSetting" tells AppPermanentActivity it was opened from settings. This screen
                // then finishes, so Back does not return to it.
                intent.putExtra("isSetting",true);
                Jump(intent);
                finish();
                break;
            case R.id.btLogout:
                // Only the info kept by SharedUtils is cleared here, and closing the screen is the
                // only feedback.
                SharedUtils.clearInfo(this);
                finish();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("设置");
        // With no login the logout button is disabled and dimmed to 0.7 alpha, so it cannot fire.
        if(Constants.loginBean==null){
            btLogout.setEnabled(false);
            btLogout.setAlpha(0.7f);
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlFeedback.setOnClickListener(this);
        rlQuestions.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlMotify.setOnClickListener(this);
        rlThreeLogin.setOnClickListener(this);
        btLogout.setOnClickListener(this);
        rlSeting.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

}
