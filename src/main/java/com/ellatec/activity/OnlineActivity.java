/*
 * Builds and submits an online consultation to the doctor whose id arrives in the launching
 * Intent. The user toggles symptom tags built from Constants.infoSymptomBean, writes a description
 * and attaches up to nine images from camera or picker results. Submitting uploads each image
 * through QiniuUpload, and onComplete gathers the returned URLs. Once there is one URL per image,
 * save posts diagnosis/save with the tags, text and URLs. OnReceive passes the reply to a
 * main-thread Handler, which re-enables the submit button; on status 1 it opens
 * OnlineDateilsActivity for the new diagnosis and finishes.
 */
package com.ellatec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.activity.BaseActivity;
import com.bangqu.utils.QiniuUpload;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.bangqu.view.ScrollGridView;
import com.ellatec.R;
import com.ellatec.adapter.AddAdapter;
import com.ellatec.bean.DiagnosisSaveBean;
import com.ellatec.dialog.PhotographDialog;
import com.ellatec.listener.ClearListener;
import com.ellatec.util.Constants;
import com.ellatec.util.FileUtils;
import com.ellatec.view.FluidLayout;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线问诊
 */
public class OnlineActivity extends BaseActivity implements ClearListener {
    TextView tvSet;
    FluidLayout fl;
    AddAdapter addAdapter;
    /**
     * Every symptom tag view in creation order; onClick scans this list both to toggle a tag and
     * to collect the selected ones.
     */
    List<TextView> viewlist = new ArrayList<>();
    private EditText etSymptoms;
    private ScrollGridView gvImgs;
    private TextView tvName;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_online);
        // Created here because OnReceive sends to handler without checking for null.
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    private void assignViews() {
        tvSet = (TextView) findViewById(R.id.tvSet);
        fl = (FluidLayout) findViewById(R.id.fl);
        tvName = (TextView) findViewById(R.id.tvName);
        etSymptoms = (EditText) findViewById(R.id.etSymptoms);
        gvImgs = (ScrollGridView) findViewById(R.id.gvImgs);
    }

    @Override
    public void initDatas() {
        setTitle("在线问诊");
        setRightText("提交");
        // Doctor id, later sent as diagnosis.doctor.id by save.
        id = getIntent().getStringExtra("id");
    }


    @Override
    public void setDatas() {
        addAdapter = new AddAdapter(listImages, this, this);
        gvImgs.setAdapter(addAdapter);
        // Issues the qiniu/uptoken request once when data is set; uploads later pass the token
        // field.
        pullpost("qiniu/uptoken", null);
        if (Constants.loginBean != null) {
            String male;
            // A null gender is shown as 男.
            if (Constants.loginBean.getUser().isMale() == null) {
                male = "男";
            } else {
                male = Constants.loginBean.getUser().isMale() ? "男" : "女";
            }
            // Precedence puts the gender only in the nickname branch: with a blank nickname just
            // the username shows, otherwise nickname "abc" with isMale false gives "abc  女".
            tvName.setText(StringUtil.isBlank(Constants.loginBean.getUser().getNickname()) ? Constants.loginBean.getUser().getUsername() : Constants.loginBean.getUser().getNickname() + "  " + male);

        }
        tvSet.setText(Html.fromHtml("请选择您的症状<font color ='#20a871'>(可多选)</font>"));
        fl.setGravity(Gravity.TOP);
        for (int i = 0; i < Constants.infoSymptomBean.getSymptoms().size(); i++) {
            TextView tv = new TextView(this);// 实例化TextView组件
            tv.setText(Constants.infoSymptomBean.getSymptoms().get(i));
            tv.setTextSize(14);
            // 设置字体颜色
            tv.setTextColor(getResources().getColor(R.color.tag_normal));
            tv.setBackgroundResource(R.drawable.bt_tag_selector);
            tv.setPadding(20, 12, 20, 12);
            tv.setGravity(Gravity.CENTER);
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams
                    (FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(20, 20, 20, 20);
            fl.addView(tv, params);
            // Tag clicks land in onClick, whose else branch toggles the tapped tag.
            tv.setOnClickListener(this);
            viewlist.add(tv);
        }

    }

    @Override
    public void setListener() {
        gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the cell at index listImages.size(), one past the last image, opens
                // PhotographDialog, and only while fewer than nine images are attached.
                if (listImages.size() < 9 && position == listImages.size()) {
                    PhotographDialog photographDialog = new PhotographDialog(OnlineActivity.this, listImages);
                    photographDialog.show();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRight) {
            content = etSymptoms.getText().toString();
            if (StringUtil.isBlank(content)) {
                ToastUtil.showShort(this, "您还没有描述症状");
            } else {
                // start each submission from a clean state so a retry does not reuse earlier results
                intro = "";
                imgs = "";
                urlList.clear();
                for (TextView tv : viewlist) {
                    if (tv.isSelected()) {
                        // Each selected tag is followed by a comma, so 头痛 and 发热 give "头痛,发热,";
                        // save strips the final comma.
                        intro += tv.getText().toString() + ",";
                    }
                }


                if (listImages.size() > 0) {
                    show();
                    for (String path : listImages) {
                        // Uploads start together and each reports to onComplete; the upload name
                        // is the part of the path after its last slash.
                        QiniuUpload.UploadImages(path, path.substring(path.lastIndexOf("/") + 1), token, this, upCompletionHandler);
                    }
                } else {
                    // With no images, save runs at once and imgs stays empty.
                    show();
                    save();
                }
            }


        } else {
            for (TextView textView : viewlist) {
                if (v == textView) {
                    // Selection state drives the colour swap below; white marks a chosen tag.
                    textView.setSelected(!textView.isSelected());
                    if (textView.isSelected()) {
                        textView.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.tag_normal));
                    }
                }
            }
        }
    }

    @Override
    public void ResumeDatas() {

    }

    private List<String> listImages = new ArrayList<>();
    private List<String> urlList = new ArrayList<>();

    @Override
    public void clear(int position) {
        // The adapter is rebuilt after each change to listImages rather than notified.
        listImages.remove(position);
        addAdapter = new AddAdapter(listImages, this, this);
        gvImgs.setAdapter(addAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            Log.e("requestCode==>", requestCode + "---");
            if (data != null) {
                // Request code 1 reads the Bitmap from the result extras under "data" and lists a
                // timestamped PNG path under ellatec on external storage before writing the file
                // there.
                Bitmap bmp = (Bitmap) data.getExtras().get("data");
                String ph = Environment.getExternalStorageDirectory() + "/ellatec/" +
                        "erji" + System.currentTimeMillis() + ".png";
                listImages.add(ph);
                FileUtils.writeFile(ph, bmp);
                addAdapter = new AddAdapter(listImages, this, this);
                gvImgs.setAdapter(addAdapter);
            }

        } else if (requestCode == 2) {
            if (data != null) {
                // Request code 2 receives paths under "ps"; paths already attached are skipped, so
                // a picked image never appears twice.
                ArrayList<String> paths = data.getStringArrayListExtra("ps");
                for (String p : paths) {
                    if (!listImages.contains(p)) {
                        listImages.add(p);
                    }
                }
                addAdapter = new AddAdapter(listImages, this, this);
                gvImgs.setAdapter(addAdapter);
            }
        }
    }

    @Override
    public void onComplete(String imageurl) {
        // Blank URLs (failed uploads) are not counted toward the total; one ends the wait instead.
        if (!StringUtil.isBlank(imageurl)) {
            urlList.add(imageurl);
            // The join runs when every image has a URL: with three images the third success builds
            // "u1,u2,u3" once the trailing comma is cut; the order follows completion, not the
            // grid.
            if (urlList.size() == listImages.size()) {
                for (String s : urlList)
                    imgs += s + ",";
                imgs = imgs.substring(0, imgs.length() - 1);
                save();
            }
        } else {
            // 提交 again uploads every image anew.
            disMiss();
            ToastUtil.showShort(this, "上传失败");
        }
    }

    @Override
    public void OnReceive(String requestname, String response) {
        message = new Message();
        message.obj = response;
        // Only diagnosis/save sets what to 1; other replies keep 0 and fall through the switch.
        if (requestname.equals("diagnosis/save")) {
            message.what = 1;
        }
        handler.sendMessage(message);

    }

    private Handler handler;

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        disMiss();
                        // Undoes the disable in save so the user can submit again after an error.
                        tvRight.setEnabled(true);
                        diagnosisBean = JSONObject.parseObject(msg.obj.toString(), DiagnosisSaveBean.class);
                        if (diagnosisBean != null && diagnosisBean.getStatus().equals("1")) {
                            ToastUtil.showShort(OnlineActivity.this, diagnosisBean.getMsg());
                            intent = new Intent(OnlineActivity.this, OnlineDateilsActivity.class);
                            intent.putExtra("id", "" + diagnosisBean.getDiagnosis().getId());
                            Jump(intent);
                            // On success the details screen opens and this form is removed from
                            // the back stack.
                            finish();

                        } else if (diagnosisBean != null) {

                            // Any other status only shows the server message and leaves the form
                            // as entered.
                            ToastUtil.showShort(OnlineActivity.this, diagnosisBean.getMsg());
                        }
                        break;
                }
            }
        };
    }

    private Message message;
    String id;
    String intro = "";
    String imgs = "";

    private void save() {
        params = new RequestParams();
        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        params.put("diagnosis.doctor.id", id);
        if (!StringUtil.isBlank(intro))
            params.put("diagnosis.intro", intro.substring(0, intro.length() - 1));
        params.put("diagnosis.content", content);
        // Images are sent only when uploads produced URLs.
        if (!StringUtil.isBlank(imgs)) {
            params.put("diagnosis.imgs", imgs);
        }
        post("diagnosis/save", params);
        // Submit stays disabled until the handler gets the diagnosis/save reply.
        tvRight.setEnabled(false);
    }

    /**
     * Description captured when 提交 is tapped; sent as diagnosis.content.
     */
    private String content = "";

    DiagnosisSaveBean diagnosisBean;

}
