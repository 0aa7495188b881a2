package com.ellatec.bean;

import java.io.Serializable;

public class NotificationMineBean implements Serializable {
    private String status, msg;
    private NotificationremindBean notificationremind;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public NotificationremindBean getNotificationremind() { return notificationremind; }
    public void setNotificationremind(NotificationremindBean notificationremind) { this.notificationremind = notificationremind; }

    public static class NotificationremindBean implements Serializable {
        private int friendCount;

        public int getFriendCount() { return friendCount; }
        public void setFriendCount(int friendCount) { this.friendCount = friendCount; }
    }
}
