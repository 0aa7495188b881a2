// Stand-in for the bangqu library's Inteface: the server addresses, each a setting whose default is given here.
package com.bangqu.base;

public class Inteface {
    public static String BASE_URL = System.getProperty("ellatec.base.url", "http://localhost:8080/");
    public static String EASYAPI_URL = System.getProperty("ellatec.easyapi.url", "https://api.easyapi.com/");
    /** Qiniu form-upload host, "host[:port]" or "http(s)://host[:port]"; a bare host is reached over http. */
    public static String QINIU_UP_HOST = System.getProperty("ellatec.qiniu.up", "https://upload.qiniup.com");
    /** WeChat's sign-in API (a SendAuth code for the open id, then the profile). */
    public static String WEIXIN_API_URL = System.getProperty("ellatec.weixin.api", "https://api.weixin.qq.com/");
    /** Where uploaded files are served; when null, BASE_URL + "qiniu/file/". */
    public static String QINIU_DOMAIN = System.getProperty("ellatec.qiniu.domain");
}
