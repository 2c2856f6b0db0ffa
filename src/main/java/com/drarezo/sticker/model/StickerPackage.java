package com.drarezo.sticker.model;

import java.util.List;

/**
 * A sticker package of the sticker server: its name, its icon, the zip to download, and (read from
 * the zip's emoticon.json, or from the database once downloaded) its stickers.
 */
public class StickerPackage {

    private String id;
    private String name;
    private String bigPicUrl;
    private String packUrl;
    private List<Sticker> stickerList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBigPicUrl() {
        return bigPicUrl;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public String getPackUrl() {
        return packUrl;
    }

    public void setPackUrl(String packUrl) {
        this.packUrl = packUrl;
    }

    public List<Sticker> getStickerList() {
        return stickerList;
    }

    public void setStickerList(List<Sticker> stickerList) {
        this.stickerList = stickerList;
    }
}
