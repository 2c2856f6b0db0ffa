/*
 * Maps the community-news request id to a form POST at C_SERVER_URL plus the info list path; build
 * ignores any other id.
 */
package com.jallatro.basicservices.module.news.action;

import com.framework.lib.net.RequestSetting;
import com.jallatro.base.config.FusionConfig;

public class CommunityNewSetting extends RequestSetting {
    /**
     * Unique action id from id(); processors compare request ids against it to pick their
     * handling.
     */
    public final static int COMMUNITY_NEWS_TYPE = id();

    public CommunityNewSetting(int httpRequestId, Object requestParams) {
        super(httpRequestId, requestParams);
    }

    @Override
    public void build(int httpRequestId, Object requestParams) {
        if (httpRequestId == COMMUNITY_NEWS_TYPE) {
            urlWithoutBaseDomain(FusionConfig.C_SERVER_URL + "uhomecp-app/info/list.json").postForm();
        }
    }
}
