package com.branoro.msmartsdk.access.cloud.response.user;

import java.util.List;

/**
 * 设备的分享用户列表
 */
public class DeviceShareUserListResult {

    public List<User> list;

    public class User {
        public String id;
        public String nickname;
        public String email;
        public String mobile;
        public String applianceId;
    }
}
