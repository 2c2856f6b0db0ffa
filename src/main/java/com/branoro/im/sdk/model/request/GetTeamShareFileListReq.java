package com.branoro.im.sdk.model.request;

/**
 * One page (1-based) of a team's shared files.
 */
public class GetTeamShareFileListReq {
    private String id;
    private String fApp;
    private String from;
    private int pageNo;
    private int pageSize;

    public String getId() {
        return id;
    }

    public String getfApp() {
        return fApp;
    }

    public String getFrom() {
        return from;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public static class Builder {
        private final GetTeamShareFileListReq req = new GetTeamShareFileListReq();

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

        public Builder pageNo(int pageNo) {
            req.pageNo = pageNo;
            return this;
        }

        public Builder pageSize(int pageSize) {
            req.pageSize = pageSize;
            return this;
        }

        public GetTeamShareFileListReq build() {
            return req;
        }
    }
}
