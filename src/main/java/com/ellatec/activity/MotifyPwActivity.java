/*
 * Lets the user change their password. Three text fields fill oldPw, newPw and newPwAgeen through
 * TextWatchers, and the commit button checks them in onClick and posts user/updatePassword. The
 * reply reaches OnReceive, which passes it to the Handler made in initHandler. On status "1" the
 * handler shows the server message, clears stored login info, opens the login screen and closes
 * this one. Any other reply is parsed and then dropped without feedback.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.bean.PublicBean;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

public class MotifyPwActivity extends BaseActivity {
    private EditText etPw,etPwN,etPwS;
    private Button btCommit;
    private Handler handler;
    private Message msg;
    /**
     * Copies of the field text as typed. Each stays null until its field first changes, and
     * onClick reads these copies rather than the EditTexts.
     */
    String oldPw,newPw,newPwAgeen;

    @Override
    public void onClick(View view) {
        // The checks run in the order old, new, confirm, match, and stop with a toast at the first
        // failure. For example, old "a", new "b" and confirm "c" give the mismatch toast and send
        // no request.
        if(StringUtil.isBlank(oldPw)){
            ToastUtil.showShort(this,"请输入旧密码");
        }else if(StringUtil.isBlank(newPw)){
            ToastUtil.showShort(this,"请输入新密码");
        }else if(StringUtil.isBlank(newPwAgeen)){
            ToastUtil.showShort(this,"请再次输入新密码");
        }else if(!newPwAgeen.equals(newPw)){
            ToastUtil.showShort(this,"两次密码不一致");
        }else{
            params=new RequestParams();
            params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
            params.put("user.password",newPw);
            params.put("oldPassword",oldPw);
            post("user/updatePassword",params);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_motifypw);
        // The handler is created here, before the button listener is set, so it already exists by
        // the time a request can be sent and answered.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    private void assignViews() {
        this.etPw = (EditText) findViewById(R.id.etPw);
        this.etPwN = (EditText) findViewById(R.id.etPwN);
        this.etPwS = (EditText) findViewById(R.id.etPwS);
        this.btCommit = (Button) findViewById(R.id.btCommit);
    }

    @Override
    public void initDatas() {
        setTitle("修改密码");

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        etPw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged fires on every edit, so oldPw always holds the full current text,
                // not just the latest change.
                oldPw = charSequence == null ? "" : charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPwN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                newPw = charSequence == null ? "" : charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPwS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                newPwAgeen = charSequence == null ? "" : charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btCommit.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }
    @Override
    public void OnReceive(String requestname, String response) {
        msg=new Message();
        msg.obj=response;
        // Every reply is tagged 1 whatever its request name, since user/updatePassword is the only
        // request this screen sends.
        msg.what=1;
        handler.sendMessage(msg);
    }
    private void initHandler(){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        PublicBean publicBean= JSONObject.parseObject(msg.obj.toString(),PublicBean.class);
                        if(publicBean!=null&&publicBean.getStatus().equals("1")){
                            ToastUtil.showShort(MotifyPwActivity.this,publicBean.getMsg());
                            // Stored info is cleared through SharedUtils before LoginActivity
                            // opens with needback=true, and finish then removes this screen from
                            // the back stack.
                            SharedUtils.clearInfo(MotifyPwActivity.this);
                            intent=new Intent(MotifyPwActivity.this,LoginActivity.class);
                            intent.putExtra("needback",true);
                            Jump(intent);
                            finish();
                        }

                        break;
                }
            }
        };
    }
}
