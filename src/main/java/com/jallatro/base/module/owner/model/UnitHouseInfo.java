package com.jallatro.base.module.owner.model;

import com.framework.lib.net.model.IResponseInterface;

import java.io.Serializable;
import java.util.List;

/**
 * A building's units and their houses (queryUnitHouseTree.json, read as it arrives).
 */
public class UnitHouseInfo implements Serializable, IResponseInterface<UnitHouseInfo> {
    public String code;
    public String message;
    public List<UnitBean> data;

    public static class UnitBean implements Serializable {
        private String unitId;
        private String unitName;
        public List<HouseBean> houseList;
        /** chosen in a list */
        public boolean isCheck;

        public String getUnitId() {
            return unitId;
        }

        public String getUnitName() {
            return unitName;
        }

        public static class HouseBean implements Serializable {
            public String houseId;
            public String houseName;
            /** the house's full name (building, unit, house) */
            public String houseInfo;
            public String unitId;
            public String unitName;
            /** chosen in a list */
            public boolean isCheck;
        }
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
    public UnitHouseInfo getResultData() {
        return this;
    }
}
