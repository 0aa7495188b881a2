// Stand-in for Getui's com.igexin.sdk.PushManager (no push service here; messages reach PushReceiver as broadcasts).
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
        return true;
    }
}
