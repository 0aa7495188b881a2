/*
 * Handles broadcasts from the push SDK and dispatches on the integer "action" in the intent
 * extras. Payload broadcasts are acknowledged back to the SDK, appended to the shared payloadData
 * log, parsed as JSON and turned into a notification by showNotification. Client-id broadcasts
 * store the id in Constants.Clientid, and online-state and tag-result broadcasts are only logged.
 * showNotification reads the context and manager fields that onReceive sets at its start, so it
 * only works inside the same onReceive call.
 */
package com.ellatec.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.ellatec.R;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.OnlineDateilsActivity;
import com.ellatec.activity.SubscribleDateilsActivity;
import com.ellatec.util.Constants;

import org.json.JSONObject;

/**
 * 个推
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Every notification is posted under this same id, so a new push replaces one that is still
     * showing instead of adding a second entry.
     */
    private static final int NOTIFICATION_FLAG = 0x1;
    private Context context;
    private NotificationManager manager;
    /**
     * Static, so it is shared by every receiver instance for the life of the process. It grows by
     * one payload plus a newline per message, and nothing here ever clears it.
     */
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        // Action values that match no case fall to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);
                    Log.e("GetuiSdkDemo", "receiver payload : " + data);
                    payloadData.append(data);
                    payloadData.append("\n");
                    try {
                        // All four keys are optional, and a missing key stays null and is passed
                        // on as null. For example, {"title":"A"} gives title "A" and null
                        // description, modelVal and model. A parse failure is printed, and no
                        // notification is shown.
                        JSONObject jsonObject = new JSONObject(data);

                        String title = null;
                        String description = null;
                        String modelVal = null;
                        String model = null;
                        if (jsonObject.has("title"))
                            title = jsonObject.getString("title");
                        if (jsonObject.has("description"))
                            description = jsonObject.getString("description");
                        if (jsonObject.has("modelVal"))
                            modelVal = jsonObject.getString("modelVal");
                        if (jsonObject.has("model"))
                            model = jsonObject.getString("model");
                        showNotification(title, description, modelVal, model);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("Clientid", "Clientid=" + bundle.getString("clientid"));
                // Overwritten on every client-id broadcast, so it holds the most recent id
                // received.
                Constants.Clientid = cid;
                break;

            case 10007:
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;

            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                // The default text stays in place for any code not listed below. For example, code
                // "20007" keeps it.
                String text = "设置标签失败, 未知异常";
                switch (Integer.valueOf(code)) {
                    case 0:
                        text = "设置标签成功";
                        break;

                    case 20001:
                        text = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        text = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        text = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        text = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        text = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        text = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        text = "还未登陆成功";
                        break;

                    case 20009:
                        text = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        text = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }

                // The mapped text is only written to the log and never shown to the user.
                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + text);
                break;

            default:
                break;
        }
    }

    /**
     * Picks the tap target. With no logged-in user, the tap opens LoginActivity in a new task with
     * the existing task cleared. Otherwise model decides: "diagnosis" and "appointment" open their
     * details screens with modelVal as the "id" extra. "plan" sends message 21 carrying modelVal
     * to MainActivity.handler when one is set, and leaves intent null. Any other model, including
     * null, also leaves intent null because the constant-first equals matches nothing.
     */
    private void showNotification(String title, String description, final String modelVal, String model) {
        Intent intent = null;
        if (Constants.loginBean == null) {
            intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            if ("plan".equals(model)) {
                final Message msg = new Message();
                msg.obj = modelVal;
                msg.what = 21;
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(msg);
                }
            } else if ("diagnosis".equals(model)) {
                intent = new Intent(context, OnlineDateilsActivity.class);
                intent.putExtra("id", modelVal);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("appointment".equals(model)) {
                intent = new Intent(context, SubscribleDateilsActivity.class);
                intent.putExtra("id", modelVal);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means two pushes aimed at the same activity
        // share one PendingIntent, and the newer extras replace the older ones. For example, a
        // second "diagnosis" push makes the existing notification open the second id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
                .setTicker("您有新消息,请注意查收!").setContentTitle(title)
                .setContentText(description).setContentIntent(pendingIntent).getNotification();
        // The notification is removed from the shade once the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFICATION_FLAG, notify);
    }
}
