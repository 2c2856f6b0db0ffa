package com.branoro.news.rest.result;

/** A notice of the notice list (the portal's mip.news.noticelist alias). */
public class NoticeResult {
    public String fdId;
    public String title;
    /** "yyyy-MM-dd HH:mm". */
    public String createTime;
}
