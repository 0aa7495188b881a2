/*
 * Holds a list of notifications, each a flat record of eight string fields.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class MessageBean extends PublicBean {
    private List<NotificationsBean> notifications;

    public List<NotificationsBean> getNotifications() { return notifications; }
    public void setNotifications(List<NotificationsBean> notifications) { this.notifications = notifications; }

    /**
     * Each entry is Serializable, so it can be handed on as one object, for example as an Intent
     * extra.
     */
    public static class NotificationsBean implements Serializable {
        /**
         * All eight are strings, id and updateTime included. This class does not limit category,
         * model or modelVal to any set of values, and it keeps img as a string without loading
         * anything.
         */
        private String id, title, content, img, category, model, modelVal, updateTime;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getImg() { return img; }
        public void setImg(String img) { this.img = img; }
        public String getCategory() { return category; }
        public void setCategory(String category) { this.category = category; }
        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
        public String getModelVal() { return modelVal; }
        public void setModelVal(String modelVal) { this.modelVal = modelVal; }
        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    }
}
