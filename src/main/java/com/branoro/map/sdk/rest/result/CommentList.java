package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * Answer of widget/comment/list: one page of a module's comments, the page count and the total.
 */
public class CommentList {

    private List<Comment> list;
    private int pages;
    private int total;

    public List<Comment> getList() {
        return list;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }
}
