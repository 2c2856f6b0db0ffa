/*
 * Mutable share payload; contentType picks which fields are read: text, local or remote image, or
 * web page.
 */
package com.jallatro.base.view.popup.share;

public class ShareContentInfo {
    public int contentType;//分享内容类型：0:文字；1:图片；2:网页;
    public String content;
    public String title;
    public String imgUrl;
    public String imgPath;
    public int imgId;
    public String webPageUrl;
    public int shareSceneType = -1;//分享场景，-1-未指定
}
