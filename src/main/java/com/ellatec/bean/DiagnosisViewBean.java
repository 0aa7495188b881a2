/*
 * Holds one diagnosis in detail: the summary fields inherited from DiagnosisMineBean, plus its
 * text, images, comment thread and linked plan.
 */
package com.ellatec.bean;

import java.io.Serializable;
import java.util.List;

public class DiagnosisViewBean extends PublicBean {
    /**
     * This is a single object despite the plural name, unlike DiagnosisMineBean, where the same
     * name holds a list.
     */
    private DiagnosisesBean diagnosises;

    public DiagnosisesBean getDiagnosises() { return diagnosises; }
    public void setDiagnosises(DiagnosisesBean diagnosises) { this.diagnosises = diagnosises; }

    public static class DiagnosisesBean extends DiagnosisMineBean.DiagnosisesBean {
        /**
         * imgs is one string, not a list; any splitting into separate images happens outside this
         * class.
         */
        private String content, imgs;
        private List<DiagnosisCommentsBean> diagnosisComments;
        private PlanBean plan;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getImgs() { return imgs; }
        public void setImgs(String imgs) { this.imgs = imgs; }
        public List<DiagnosisCommentsBean> getDiagnosisComments() { return diagnosisComments; }
        public void setDiagnosisComments(List<DiagnosisCommentsBean> diagnosisComments) { this.diagnosisComments = diagnosisComments; }
        public PlanBean getPlan() { return plan; }
        public void setPlan(PlanBean plan) { this.plan = plan; }

        /**
         * type is a free string, and nothing here limits its values.
         */
        public static class DiagnosisCommentsBean implements Serializable {
            private String type, addTime, content;

            public String getType() { return type; }
            public void setType(String type) { this.type = type; }
            public String getAddTime() { return addTime; }
            public void setAddTime(String addTime) { this.addTime = addTime; }
            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
        }

        /**
         * The plan attached to a diagnosis: id and price are doubles, while state and total are
         * ints that read 0 when unset.
         */
        public static class PlanBean implements Serializable {
            /**
             * The id is a double, unlike the string ids elsewhere, and it has the same type
             * VoucherndicatorAdapter puts under its "id" argument.
             */
            private double id;
            private String name;
            private int state, total;
            private double price;

            public double getId() { return id; }
            public void setId(double id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public int getState() { return state; }
            public void setState(int state) { this.state = state; }
            public int getTotal() { return total; }
            public void setTotal(int total) { this.total = total; }
            public double getPrice() { return price; }
            public void setPrice(double price) { this.price = price; }
        }
    }
}
