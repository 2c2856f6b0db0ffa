package com.branoro.news.rest.result;

import java.util.List;

/** An attachment turned into PDF pages for the viewer: result 1 and the pages' addresses. */
public class TransFileResult {
    private int result;
    private List<Page> pages;

    public int getResult() {
        return result;
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
