/*
 * Base for the response beans here: a status string and a message string, both null until set.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class PublicBean implements Serializable {
    private String status, msg;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
