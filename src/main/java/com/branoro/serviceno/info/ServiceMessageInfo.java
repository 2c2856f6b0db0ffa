package com.branoro.serviceno.info;

import com.branoro.serviceno.dao.table.ServiceMessageTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One article of an image-text push: title, summary, pictures, where it opens (jumpUrl, a module
 * identifier, or the image-text page of msgId when msgType is 1), kept with its push in one of the
 * push's languages (languageType 1 default, 2 English, 3 Japanese).
 */
@DatabaseTable(tableName = ServiceMessageTable.FILED_TABLE)
public class ServiceMessageInfo implements Serializable {
    @DatabaseField(generatedId = true, columnName = ServiceMessageTable.FILED_MESSAGE_ID)
    private transient int id;
    @DatabaseField
    private int msgId;
    @DatabaseField
    private int msgType;
    @DatabaseField
    private int sid;
    @DatabaseField
    private int pushId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String summary;
    @DatabaseField
    private String imgurlB;
    @DatabaseField
    private String imgurlS;
    @DatabaseField
    private String jumpUrl;
    @DatabaseField
    private String mc_widget_identifier;
    @DatabaseField
    private String extras;
    @DatabaseField
    private int openType;
    @DatabaseField
    private int shareRange;
    @DatabaseField
    private int sort;
    @DatabaseField
    private int languageType;
    @DatabaseField(foreign = true, columnName = "pid")
    private transient ServicePushInfo servicePush;

    /** Articles in their order of the push (sort). */
    public static class ComparatorSort implements Comparator<ServiceMessageInfo> {
        @Override
        public int compare(ServiceMessageInfo a, ServiceMessageInfo b) {
            return a.sort - b.sort;
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSid() {
        return sid;
    }

    public int getPushId() {
        return pushId;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurlB() {
        return imgurlB;
    }

    public String getImgurlS() {
        return imgurlS;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getMc_widget_identifier() {
        return mc_widget_identifier;
    }

    public String getExtras() {
        return extras;
    }

    public int getOpenType() {
        return openType;
    }

    public int getShareRange() {
        return shareRange;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public ServicePushInfo getServicePush() {
        return servicePush;
    }

    public void setServicePush(ServicePushInfo servicePush) {
        this.servicePush = servicePush;
    }
}
