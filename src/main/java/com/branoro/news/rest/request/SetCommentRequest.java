package com.branoro.news.rest.request;

/** A new comment on an article (the JSON body of saveSysComment). */
public class SetCommentRequest {
    private String fdModuleId;
    private String fdModuleName;
    private String fdReply;
    private int fdAnonymous;
    private int fdStyle;

    public void setFdModuleId(String fdModuleId) {
        this.fdModuleId = fdModuleId;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public void setFdReply(String fdReply) {
        this.fdReply = fdReply;
    }

    public void setFdAnonymous(int fdAnonymous) {
        this.fdAnonymous = fdAnonymous;
    }

    public void setFdStyle(int fdStyle) {
        this.fdStyle = fdStyle;
    }
}
