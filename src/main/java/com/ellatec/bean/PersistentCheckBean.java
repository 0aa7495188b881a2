/*
 * Holds one nested record whose only field, imgs, is a single string.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class PersistentCheckBean extends PublicBean {
    private EegBean eeg;

    public EegBean getEeg() { return eeg; }
    public void setEeg(EegBean eeg) { this.eeg = eeg; }

    public static class EegBean implements Serializable {
        /**
         * Any split of imgs into several images happens outside this class.
         */
        private String imgs;

        public String getImgs() { return imgs; }
        public void setImgs(String imgs) { this.imgs = imgs; }
    }
}
