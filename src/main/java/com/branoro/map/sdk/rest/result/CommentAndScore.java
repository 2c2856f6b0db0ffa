package com.branoro.map.sdk.rest.result;

/**
 * Answer of widget/comment/getCommentAndScore: how many comments a module has and its average score, in whole
 * points as the detail screen shows it.
 */
public class CommentAndScore {

    private int commentNum;
    private int score;

    public int getCommentNum() {
        return commentNum;
    }

    public int getScore() {
        return score;
    }
}
