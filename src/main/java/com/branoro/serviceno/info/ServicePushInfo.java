package com.branoro.serviceno.info;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A message of a service number's chat: a push from the number (text, picture, audio, video, or
 * image-text articles in up to three languages) or the user's own text (isSend). Kept in the
 * user's service database with its articles (ServiceMessageInfo, by pid).
 */
@DatabaseTable(tableName = "ServicePushInfo")
public class ServicePushInfo implements Serializable {

    /** How a message is shown: a chat bubble, one article, or several articles. */
    public enum PushType {
        CHAT, NEWS, MULTI
    }

    @DatabaseField(generatedId = true)
    private Integer pid;
    @DatabaseField(index = true)
    private int pushId;
    @DatabaseField(foreign = true, columnName = "sid", foreignColumnName = "sid")
    private ServiceInfo subscribe;
    @DatabaseField
    private String pushType;
    @DatabaseField
    private String replyType;
    @DatabaseField
    private String sourceType;
    @DatabaseField
    private String content;
    @DatabaseField
    private String contentEn;
    @DatabaseField
    private String contentJp;
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date pushTime = new Date();
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date updateTime;
    @DatabaseField
    private boolean isRead;
    @DatabaseField
    private boolean isSend;
    @ForeignCollectionField(eager = true, foreignFieldName = "servicePush")
    private transient ForeignCollection<ServiceMessageInfo> messages;

    private List<ServiceMessageInfo> msgList;
    private List<ServiceMessageInfo> enMsgList;
    private List<ServiceMessageInfo> jpMsgList;

    public Integer getPid() {
        return pid;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getReplyType() {
        return replyType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public String getContentJp() {
        return contentJp;
    }

    public void setContentJp(String contentJp) {
        this.contentJp = contentJp;
    }

    public Date getPushTime() {
        return pushTime;
    }

    public void setPushTime(Date pushTime) {
        this.pushTime = pushTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public List<ServiceMessageInfo> getMsgList() {
        return msgList != null ? msgList : stored(1);
    }

    public void setMsgList(List<ServiceMessageInfo> msgList) {
        this.msgList = msgList;
    }

    public List<ServiceMessageInfo> getEnMsgList() {
        return enMsgList != null ? enMsgList : stored(2);
    }

    public void setEnMsgList(List<ServiceMessageInfo> enMsgList) {
        this.enMsgList = enMsgList;
    }

    public List<ServiceMessageInfo> getJpMsgList() {
        return jpMsgList != null ? jpMsgList : stored(3);
    }

    public void setJpMsgList(List<ServiceMessageInfo> jpMsgList) {
        this.jpMsgList = jpMsgList;
    }

    /** The stored articles of a language, in their order; null when the push came with none. */
    private List<ServiceMessageInfo> stored(int languageType) {
        if (messages == null) {
            return null;
        }
        List<ServiceMessageInfo> list = new ArrayList<>();
        for (ServiceMessageInfo info : messages) {
            if (info.getLanguageType() == languageType) {
                list.add(info);
            }
        }
        java.util.Collections.sort(list, new ServiceMessageInfo.ComparatorSort());
        return list.isEmpty() ? null : list;
    }

    /** The articles in the locale's language (English, Japanese), else the default ones. */
    public Collection<ServiceMessageInfo> getCurrentMsgList(Locale locale) {
        List<ServiceMessageInfo> list = null;
        String language = locale != null ? locale.getLanguage() : null;
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            list = getJpMsgList();
        } else if (Locale.ENGLISH.getLanguage().equals(language)) {
            list = getEnMsgList();
        }
        return list != null && !list.isEmpty() ? list : getMsgList();
    }

    /** Image-text with several articles shows as a list, with one as an article, anything else as a bubble. */
    public PushType getEPushType() {
        if ("imgtext".equals(pushType) || "news".equals(pushType)) {
            Collection<ServiceMessageInfo> list = getMsgList();
            return list != null && list.size() > 1 ? PushType.MULTI : PushType.NEWS;
        }
        return PushType.CHAT;
    }
}
