/*
 * Groups a status and message with a list of levels, each holding a title, content text and url.
 */
package com.ellatec.bean;

import java.util.List;

public class DoctorLevel {

    public String status;
    public String msg;
    public List<LevelsBean> levels;

    public static class LevelsBean {

        public String title;
        public String content;
        public String url;

    }
}
