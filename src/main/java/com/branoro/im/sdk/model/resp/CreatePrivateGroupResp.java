package com.branoro.im.sdk.model.resp;

import java.util.List;

/**
 * The face-to-face group's id and the accounts that have typed its number so far.
 */
public class CreatePrivateGroupResp {
    private String group_id;
    private List<String> account;

    public String getGroup_id() {
        return group_id;
    }

    public List<String> getAccount() {
        return account;
    }
}
