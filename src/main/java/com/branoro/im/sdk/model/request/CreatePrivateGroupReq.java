package com.branoro.im.sdk.model.request;

/**
 * Opens a face-to-face group: people nearby who type the same number join the same group.
 */
public class CreatePrivateGroupReq {
    private String id;
    private String appKey;
    private String from;
    private String username;
    private float longitude;
    private float latitude;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final CreatePrivateGroupReq req = new CreatePrivateGroupReq();

        public Builder id(String id) {
            req.id = id;
            return this;
        }

        public Builder appKey(String appKey) {
            req.appKey = appKey;
            return this;
        }

        public Builder from(String from) {
            req.from = from;
            return this;
        }

        public Builder username(String username) {
            req.username = username;
            return this;
        }

        public Builder longitude(float longitude) {
            req.longitude = longitude;
            return this;
        }

        public Builder latitude(float latitude) {
            req.latitude = latitude;
            return this;
        }

        public CreatePrivateGroupReq build() {
            return req;
        }
    }
}
