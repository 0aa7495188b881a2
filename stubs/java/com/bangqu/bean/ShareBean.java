// Stand-in for the bangqu library's ShareBean: the page ShareDialog hands on.
package com.bangqu.bean;

public class ShareBean {
    public String title, SUMMARY, APP_NAME, url, IMAGE_URL;
    public int DRAWABLE;
}
