package com.branoro.model;

import java.io.Serializable;

/**
 * A picture of the phone's gallery to send: its id, path (data) and size, and whether it is chosen.
 */
public class GalleryInfo implements Serializable {

    private long id;
    private String data;
    private long size;
    private boolean check;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
