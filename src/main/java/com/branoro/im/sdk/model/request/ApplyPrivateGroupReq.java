package com.branoro.im.sdk.model.request;

/**
 * Joins the face-to-face group a CreatePrivateGroupReq opened.
 */
public class ApplyPrivateGroupReq {
    private String id;
    private String app_key;
    private String from;
    private String group_id;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ApplyPrivateGroupReq req = new ApplyPrivateGroupReq();

        public Builder id(String id) {
            req.id = id;
            return this;
        }

        public Builder app_key(String appKey) {
            req.app_key = appKey;
            return this;
        }

        public Builder from(String from) {
            req.from = from;
            return this;
        }

        public Builder group_id(String groupId) {
            req.group_id = groupId;
            return this;
        }

        public ApplyPrivateGroupReq build() {
            return req;
        }
    }
}
