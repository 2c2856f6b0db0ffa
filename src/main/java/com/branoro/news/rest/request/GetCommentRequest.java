package com.branoro.news.rest.request;

/** A page of an article's comments (the JSON body of findByModuleId). */
public class GetCommentRequest {
    private Dto dto;
    private String page;
    private String pageSize;

    public void setDto(Dto dto) {
        this.dto = dto;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
