/*
 * Holds one remind record whose only field is friendCount.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class NotificationMineBean extends PublicBean {
    private NotificationremindBean notificationremind;

    public NotificationremindBean getNotificationremind() { return notificationremind; }
    public void setNotificationremind(NotificationremindBean notificationremind) { this.notificationremind = notificationremind; }

    public static class NotificationremindBean implements Serializable {
        /**
         * An int that reads 0 when unset, so an absent count and a zero count look the same.
         */
        private int friendCount;

        public int getFriendCount() { return friendCount; }
        public void setFriendCount(int friendCount) { this.friendCount = friendCount; }
    }
}
