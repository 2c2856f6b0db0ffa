package com.branoro.news.rest.result;

/** A notice (the portal's mip.news.noticelist alias, by fdId). */
public class DetailResult {
    private String docSubject;
    private String docPublishTime;
    private String docContent;
    private String docCreator;
    private String docHits;

    public String getDocSubject() {
        return docSubject;
    }

    /** "yyyy-MM-dd HH:mm". */
    public String getDocPublishTime() {
        return docPublishTime;
    }

    public String getDocContent() {
        return docContent;
    }

    public String getDocCreator() {
        return docCreator;
    }

    public String getDocHits() {
        return docHits;
    }
}
