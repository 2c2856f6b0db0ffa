package com.branoro.msmartsdk.access.cloud.response.family;

import java.util.List;

/**
 * 家庭成员列表
 */
public class FamilyMemberListResult {

    public List<FamilyMember> list;

    public class FamilyMember {
        public String userId;
        public String nickname;
        public String email;
        public String mobile;
        public String roleId;
    }
}
