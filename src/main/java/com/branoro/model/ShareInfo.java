package com.branoro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A page or module shared into a chat: the body of a share message (the fields of
 * IMMessage.ElementShareInfo). action: "openH5" a module, "openLocal" a native page, else a link.
 */
public class ShareInfo implements Parcelable {

    private String title;
    private String subTitle;
    private String action;
    private String widgetId;
    private String widgetExtra;
    private String url;
    private String imageUrl;
    private String actionType;
    private String sid;
    private String shareRange = "0";
    private String sendJid;
    private String sharePageTitle;

    public ShareInfo() {
    }

    public ShareInfo(String title, String subTitle, String action, String widgetId, String widgetExtra,
                     String url, String imageUrl, String actionType, String sid) {
        this.title = title;
        this.subTitle = subTitle;
        this.action = action;
        this.widgetId = widgetId;
        this.widgetExtra = widgetExtra;
        this.url = url;
        this.imageUrl = imageUrl;
        this.actionType = actionType;
        this.sid = sid;
    }

    protected ShareInfo(Parcel in) {
        title = in.readString();
        subTitle = in.readString();
        action = in.readString();
        widgetId = in.readString();
        widgetExtra = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        actionType = in.readString();
        sid = in.readString();
        shareRange = in.readString();
        sendJid = in.readString();
        sharePageTitle = in.readString();
    }

    /** A share an H5 page asks for (the same names). */
    public static ShareInfo parse(JSONObject json) {
        ShareInfo info = new ShareInfo(json.optString("title"), json.optString("subTitle", json.optString("content")),
                json.optString("action", "openUrl"), json.optString("widgetId", null), json.optString("widgetExtra", null),
                json.optString("url"), json.optString("imageUrl"), json.optString("actionType", "1"), json.optString("sid", null));
        info.shareRange = json.optString("shareRange", "0");
        info.sharePageTitle = json.optString("sharePageTitle", null);
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getAction() {
        return action;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetExtra() {
        return widgetExtra;
    }

    public void setWidgetExtra(String widgetExtra) {
        this.widgetExtra = widgetExtra;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public String getSid() {
        return sid;
    }

    public String getShareRange() {
        return shareRange;
    }

    public void setShareRange(String shareRange) {
        this.shareRange = shareRange;
    }

    public String getSendJid() {
        return sendJid;
    }

    public void setSendJid(String sendJid) {
        this.sendJid = sendJid;
    }

    public String getSharePageTitle() {
        return sharePageTitle;
    }

    public void setSharePageTitle(String sharePageTitle) {
        this.sharePageTitle = sharePageTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(action);
        dest.writeString(widgetId);
        dest.writeString(widgetExtra);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(actionType);
        dest.writeString(sid);
        dest.writeString(shareRange);
        dest.writeString(sendJid);
        dest.writeString(sharePageTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
