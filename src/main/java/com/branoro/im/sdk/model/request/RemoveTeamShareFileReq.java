package com.branoro.im.sdk.model.request;

import java.util.List;

/**
 * Removes shared files (by share id) from a team.
 */
public class RemoveTeamShareFileReq {
    private String id;
    private String fApp;
    private String from;
    private List<Integer> sharefiles;

    public String getId() {
        return id;
    }

    public String getfApp() {
        return fApp;
    }

    public String getFrom() {
        return from;
    }

    public List<Integer> getSharefiles() {
        return sharefiles;
    }

    public static class Builder {
        private final RemoveTeamShareFileReq req = new RemoveTeamShareFileReq();

        public Builder id(String id) {
            req.id = id;
            return this;
        }

        public Builder fApp(String fApp) {
            req.fApp = fApp;
            return this;
        }

        public Builder from(String from) {
            req.from = from;
            return this;
        }

        public Builder sharefiles(List<Integer> sharefiles) {
            req.sharefiles = sharefiles;
            return this;
        }

        public RemoveTeamShareFileReq build() {
            return req;
        }
    }
}
