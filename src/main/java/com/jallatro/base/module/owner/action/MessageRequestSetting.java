/*
 * Declares request ids for the message center and maps them to endpoints. Only the new-message
 * fetch is given a URL in build.
 */
package com.jallatro.base.module.owner.action;

import com.framework.lib.net.RequestSetting;

/**
 * Desp: 新消息中心
 */
public class MessageRequestSetting extends RequestSetting {

    public static final int GET_NEW_MESSAGE = id();

    public static final int QUERY_MESSAGE_GROUP_DB = id();

    public static final int QUERY_MESSAGE_BY_GROUP_ID_DB = id();

    public static final int QUERY_NEWEST_MESSAGE_DB = id();

    public static final int QUERY_ALL_UNREAD_COUNT = id();


    public MessageRequestSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        // Only GET_NEW_MESSAGE gets a URL here; the other ids leave build with no settings from
        // this class.
        if (httpRequestId == GET_NEW_MESSAGE) {
            url("message-web/assistant/getMessage");
        }
    }

}
