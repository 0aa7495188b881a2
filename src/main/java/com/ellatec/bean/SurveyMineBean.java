/*
 * Carries a list of surveys with the inherited status and message. Each entry has an id, an
 * addTime string and a nested score object whose only field is a content string.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class SurveyMineBean extends PublicBean {
    private List<SurveysBean> surveys;

    public List<SurveysBean> getSurveys() { return surveys; }
    public void setSurveys(List<SurveysBean> surveys) { this.surveys = surveys; }

    public static class SurveysBean implements Serializable {
        /**
         * addTime is text; no date parsing happens in this bean.
         */
        private String id, addTime;
        private ExamineScoreBean examineScore;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getAddTime() { return addTime; }
        public void setAddTime(String addTime) { this.addTime = addTime; }
        public ExamineScoreBean getExamineScore() { return examineScore; }
        public void setExamineScore(ExamineScoreBean examineScore) { this.examineScore = examineScore; }

        /**
         * Holds only a content string; getExamineScore returns null when no score object was set.
         */
        public static class ExamineScoreBean implements Serializable {
            private String content;

            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
        }
    }
}
