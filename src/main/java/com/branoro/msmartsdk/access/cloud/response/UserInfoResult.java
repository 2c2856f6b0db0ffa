package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.entity.User;

/**
 * 用户资料
 */
public class UserInfoResult {

    public String id;
    public String nickname;
    public String email;
    public String mobile;
    public String phone;
    public String sex;
    public String age;
    public String address;
    public String signature;
    public String profilePicUrl;
    public String registerTime;

    public User getUser() {
        User user = new User(id);
        user.setUserNickName(nickname);
        user.setUserEmail(email);
        user.setUserMobile(mobile);
        user.setUserTelephone(phone);
        user.setUserSex(sex);
        user.setUserAge(age);
        user.setUserAddress(address);
        user.setUserSignature(signature);
        user.setUserPicUrl(profilePicUrl);
        return user;
    }
}
