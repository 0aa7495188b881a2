/*
 * A music track stored by LitePal through DataSupport and also Serializable. It holds an int
 * musicId, a name, a local path, type fields, a duration, a remote url and a boolean down flag.
 */
package com.ellatec.bean.prescription;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class MusicBean extends DataSupport implements Serializable {
    /**
     * musicId is a plain int property of this bean, defaulting to 0.
     */
    private int musicId;
    /**
     * typeId and duration are text, matching the string durations used in the plan beans.
     */
    private String musicName, path, type, typeId, duration, url;
    /**
     * Defaults to false for a new instance.
     */
    private boolean down;

    public int getMusicId() { return musicId; }
    public void setMusicId(int musicId) { this.musicId = musicId; }
    public String getMusicName() { return musicName; }
    public void setMusicName(String musicName) { this.musicName = musicName; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }
}
