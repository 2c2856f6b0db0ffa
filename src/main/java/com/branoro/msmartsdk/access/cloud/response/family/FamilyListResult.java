package com.branoro.msmartsdk.access.cloud.response.family;

import java.util.List;

/**
 * 用户所在的家庭列表
 */
public class FamilyListResult {

    public List<FamilyListResult.Family> list;

    public class Family {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String coordinate;
        public String createTime;
        public String createUserId;
        public String roleId;
        public String isDefault;

        /**
         * "1" 表示默认家庭
         */
        public boolean isDefault() {
            return "1".equals(isDefault);
        }

        public com.branoro.msmartsdk.access.entity.Family getDataFamily() {
            return new com.branoro.msmartsdk.access.entity.Family(id, number, name, des, address, coordinate, createTime);
        }
    }
}
