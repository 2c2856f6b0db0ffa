package com.jallatro.base.module.owner.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

/**
 * The community's buildings (queryBuildList.json, read as it arrives).
 */
public class BuildingInfo implements Serializable, IResponseInterface<BuildingInfo> {
    public String code;
    public String message;
    public List<BuildBean> data;

    public static class BuildBean implements Serializable {
        public String buildId;
        public String buildName;
        /** chosen in a list */
        public boolean isCheck;
    }

    @Override
    public String getStringResultCode() {
        return code;
    }

    @Override
    public String getResultDesc() {
        return message;
    }

    @Override
    public BuildingInfo getResultData() {
        return this;
    }
}
