package com.branoro.news.rest.request;

/** Which comments: the article's comment module (fdModuleId) in a module and style. */
public class Dto {
    private String fdModuleId;
    private String fdModuleName;
    private int fdStyle;

    public void setFdModuleId(String fdModuleId) {
        this.fdModuleId = fdModuleId;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public void setFdStyle(int fdStyle) {
        this.fdStyle = fdStyle;
    }
}
