package com.branoro.news.rest.result;

/** The answer to a new comment (sysComment/saveSysComment). */
public class NewsAddCommentResult extends NewsBaseResult {
}
