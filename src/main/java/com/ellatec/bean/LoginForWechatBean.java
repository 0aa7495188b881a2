/*
 * Holds three strings: openID, nicaName and photo.
 */
package com.ellatec.bean;

import java.io.Serializable;

public class LoginForWechatBean implements Serializable {
    /**
     * nicaName is spelled this way in the field and in its getter and setter, so code that uses it
     * must match the spelling.
     */
    private String openID, nicaName, photo;

    public String getOpenID() { return openID; }
    public void setOpenID(String openID) { this.openID = openID; }
    public String getNicaName() { return nicaName; }
    public void setNicaName(String nicaName) { this.nicaName = nicaName; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
}
