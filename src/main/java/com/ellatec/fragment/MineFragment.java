/*
 * Builds the user's profile screen: it shows the logged-in user's name, intro, photo and bound
 * device, sends each row tap to its screen or to login, and toggles a message badge from a server
 * reminder count. The overridden hooks split the setup: setContentView picks the layout and
 * creates the handler, initViews finds the views, setListener wires the rows, and ResumeDatas
 * fills the views from Constants.loginBean and then calls refresh. refresh posts a delayed
 * "notification-remind/mine" request. Receive wraps the reply in a Message that reaches the
 * handler 300 ms later, and the handler calls setMsgShow. Unbinding a device goes through
 * HintDialog, which answers through confirm.
 */
package com.ellatec.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bangqu.base.fragment.BaseFragment;
import com.bangqu.utils.StringUtil;
import com.bangqu.utils.ToastUtil;
import com.ellatec.R;
import com.ellatec.activity.CardVoucherActivity;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.MessageActivity;
import com.ellatec.activity.MyInfoActivity;
import com.ellatec.activity.MyOnLineActivity;
import com.ellatec.activity.MyPlanActivity;
import com.ellatec.activity.MySubscribeActivity;
import com.ellatec.activity.SettingActivity;
import com.ellatec.bean.NotificationMineBean;
import com.ellatec.dialog.HintDialog;
import com.ellatec.listener.ConfirmListener;
import com.ellatec.util.Constants;
import com.ellatec.util.LoaderUtil;
import com.ellatec.util.SharedUtils;
import com.loopj.android.http.RequestParams;

/**
 * 我的页面
 */

public class MineFragment extends BaseFragment implements ConfirmListener {

    private RelativeLayout rlInfo;
    private ImageView ivPhoto;
    private TextView tvName, tvSignature;
    private RelativeLayout rlMyYueYue, rlMyWenZhen, rlMyKaJuan, rlMyFangAn, rlMyFiles, rlEquipment;
    private TextView tvMyEquipment;
    private Handler handler;
    /**
     * One field reused for every reply; Receive replaces it with a new Message each time.
     */
    private Message msg;
    /**
     * Holds the last parsed reminder reply; it is reassigned on each message of type 1.
     */
    NotificationMineBean notificationMineBean;

    /**
     * Finds every widget by id in the fragment's inflated view; onClick, ResumeDatas, refresh and
     * confirm use these fields without null checks, so this must run first.
     */
    private void assignViews() {
        rlInfo = (RelativeLayout) view.findViewById(R.id.rlInfo);
        ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvSignature = (TextView) view.findViewById(R.id.tvSignature);
        rlMyYueYue = (RelativeLayout) view.findViewById(R.id.rlMyYueYue);
        rlMyWenZhen = (RelativeLayout) view.findViewById(R.id.rlMyWenZhen);
        rlMyKaJuan = (RelativeLayout) view.findViewById(R.id.rlMyKaJuan);
        rlMyFangAn = (RelativeLayout) view.findViewById(R.id.rlMyFangAn);
        rlMyFiles = (RelativeLayout) view.findViewById(R.id.rlMyFiles);
        rlEquipment = (RelativeLayout) view.findViewById(R.id.rlEquipment);
        tvMyEquipment = (TextView) view.findViewById(R.id.tvMyEquipment);
    }

    @Override
    public void onClick(View v) {
        // Most rows follow one pattern: with no loginBean they show a please-login toast and open
        // LoginActivity with needback=true, otherwise they open the row's screen.
        switch (v.getId()) {
            // The info header acts only when logged out; a tap while logged in does nothing.
            case R.id.rlInfo:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                }
                break;
            case R.id.rlMyFiles:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(MyInfoActivity.class);
                break;
            case R.id.rlMyYueYue:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(MySubscribeActivity.class);
                break;
            case R.id.rlMyWenZhen:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(MyOnLineActivity.class);
                break;
            case R.id.rlMyKaJuan:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(CardVoucherActivity.class);
                break;
            case R.id.rlMyFangAn:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(MyPlanActivity.class);
                break;
            // The equipment row checks the stored MAC rather than the login; with a MAC it opens
            // the unbind dialog, passing this fragment as the ConfirmListener so the answer
            // arrives in confirm.
            case R.id.rlEquipment:
                if (!StringUtil.isBlank(SharedUtils.getMac(getActivity()))) {
                    HintDialog hintDialog = new HintDialog(getActivity(), this, "是否解绑设备", "取消", "解绑");
                    hintDialog.show();
                }
                break;
            // Settings opens with no login check.
            case R.id.ivLeft:
                Jump(SettingActivity.class);
                break;
            case R.id.flRight:
                if (Constants.loginBean == null) {
                    ToastUtil.showShort(getActivity(), getActivity().getResources().getString(R.string.please_login));
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("needback", true);
                    Jump(intent);
                } else
                    Jump(MessageActivity.class);
                break;
            default:
                break;
        }
    }


    @Override
    public void setContentView() {
        // The handler is created here, before any request goes out, because Receive posts to it
        // without checking for null.
        layout_2 = R.layout.fragment_mine;
        initHandler();
    }

    @Override
    public void initViews() {
        assignViews();
    }

    @Override
    public void initDatas() {
        setTitle("我的");
        setRighResource(R.drawable.btn_msg_selector);
        setTopBgColor(R.color.transparent);
        setLeftResource(R.drawable.btn_setting_selector);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        rlInfo.setOnClickListener(this);
        rlMyYueYue.setOnClickListener(this);
        rlMyWenZhen.setOnClickListener(this);
        rlMyKaJuan.setOnClickListener(this);
        rlMyFangAn.setOnClickListener(this);
        rlMyFiles.setOnClickListener(this);
        rlEquipment.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        // The name uses the nickname first, then the username; if both are blank, tvName keeps its
        // previous text, e.g. "您还没有登录" from an earlier logged-out resume.
        if (Constants.loginBean != null) {
            if (!StringUtil.isBlank(Constants.loginBean.getUser().getNickname()))
                tvName.setText(Constants.loginBean.getUser().getNickname());
            else if (!StringUtil.isBlank(Constants.loginBean.getUser().getUsername()))
                tvName.setText(Constants.loginBean.getUser().getUsername());
            // A blank intro clears the signature, so an intro from an earlier user does not stay
            // on screen.
            if (!StringUtil.isBlank(Constants.loginBean.getUser().getIntro()))
                tvSignature.setText(Constants.loginBean.getUser().getIntro());
            else
                tvSignature.setText("");
            // After the profile fields are filled, refresh updates the device row and asks for the
            // message count.
            LoaderUtil.loadUrl(Constants.loginBean.getUser().getPhoto(), ivPhoto, 100);
            refresh();
        } else {
            // In the logged-out branch, only the texts and photo are reset; the badge and the
            // equipment row's enabled state are left as they were.
            tvName.setText("您还没有登录");
            tvSignature.setText("立即登录");
            ivPhoto.setImageResource(R.drawable.logo);
            tvMyEquipment.setText("暂无设备");
        }

    }

    @Override
    public void Receive(String requestname, String response) {
        // Replies with any other request name keep what=0, and the handler's default branch
        // ignores them.
        msg = new Message();
        msg.obj = response;
        if (requestname.equals("notification-remind/mine")) {
            msg.what = 1;
        }
        // Each reply is handed to the handler after 300 ms rather than processed at once.
        handler.sendMessageDelayed(msg, 300);
    }

    private void initHandler() {
        // Handler() with no Looper argument binds to the looper of the thread that calls
        // setContentView, so handleMessage runs on that thread and updates views there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        notificationMineBean = JSONObject.parseObject(msg.obj.toString(), NotificationMineBean.class);
                        // The badge shows only for status "1" with a positive friend count: a
                        // count of 3 shows it, 0 hides it, and a null parse or any other status
                        // hides it too.
                        if (notificationMineBean != null && notificationMineBean.getStatus().equals("1")) {
                            if (notificationMineBean.getNotificationremind().getFriendCount() > 0)
                                setMsgShow(true);
                            else
                                setMsgShow(false);
                        } else {
                            setMsgShow(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Does nothing when logged out; otherwise it syncs the equipment row and schedules the
     * reminder request.
     */
    public void refresh() {
        if (Constants.loginBean != null) {
            try {
                // A blank stored device name shows the no-device text and disables the row, so a
                // tap cannot open the unbind dialog; a stored name enables it.
                if (!StringUtil.isBlank(SharedUtils.getDevice(getContext()))) {
                    tvMyEquipment.setText(SharedUtils.getDevice(getContext()));
                    rlEquipment.setEnabled(true);
                } else {
                    tvMyEquipment.setText("暂无设备");
                    rlEquipment.setEnabled(false);
                }
            } catch (Exception e) {
                // Errors in the device lookup are printed and swallowed, so the reminder request
                // below is still scheduled.
                e.printStackTrace();
            }
            //获取消息
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs one second later, so the login is checked again in case the user logged
                    // out in between.
                    if (Constants.loginBean != null) {
                        params = new RequestParams();
                        params.put("accessToken", Constants.loginBean.getAccessToken().getAccessToken());// accessToken	我自己的
                        params.put("query.state", 0);
                        // The reply comes back through Receive under this same request name, which
                        // maps it to handler message 1.
                        pullpost("notification-remind/mine", params);
                    }
                }
            }, 1000);
        }
    }


    @Override
    public void confirm(int type, boolean confirmed) {
        // Only confirmed true unbinds, and it clears the SharedUtils storage for this activity, not
        // only the device. The type argument is ignored.
        if (confirmed) {
            SharedUtils.clear(getActivity());
            // Puts the row into the same no-device, disabled state that refresh sets when no
            // device is stored.
            tvMyEquipment.setText("暂无设备");
            rlEquipment.setEnabled(false);
        }
    }
}
