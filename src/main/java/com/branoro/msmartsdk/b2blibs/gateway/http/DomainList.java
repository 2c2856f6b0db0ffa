package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * 家庭下的区域（房间）列表
 */
public class DomainList {
    private List<DomainList.Domain> list;

    public List<Domain> getList() {
        return list;
    }

    public class Domain {
        private String ID;
        private String name;

        public String getID() {
            return ID;
        }

        public String getName() {
            return name;
        }
    }
}
