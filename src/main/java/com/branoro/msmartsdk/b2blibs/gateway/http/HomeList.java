package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 用户的家庭（房屋）列表
 */
public class HomeList {
    private List<HomeList.Container> houseinfos;

    public List<Container> getHouseinfos() {
        return houseinfos;
    }

    public class Container {
        private String houseid;
        private String housename;
        private String userid;

        public String getHouseid() {
            return houseid;
        }

        public String getHousename() {
            return housename;
        }

        public String getUserid() {
            return userid;
        }
    }
}
