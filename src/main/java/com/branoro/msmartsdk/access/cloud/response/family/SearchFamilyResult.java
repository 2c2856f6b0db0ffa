package com.branoro.msmartsdk.access.cloud.response.family;

/**
 * 按家庭ID查询到的家庭
 */
public class SearchFamilyResult {

    public Homegroup homegroup;

    public class Homegroup {
        public String id;
        public String number;
        public String name;
        public String des;
        public String address;
        public String coordinate;
        public String createTime;
        public String creatorNickname;
        public String creatorEmail;
        public String creatorMobile;
    }
}
