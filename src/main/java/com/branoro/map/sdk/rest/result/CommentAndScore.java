package com.branoro.map.sdk.rest.result;

/**
 * Answer of widget/comment/getCommentAndScore: how many comments a module has and its average score.
 */
public class CommentAndScore {

    private int commentNum;
    private float score;

    public int getCommentNum() {
        return commentNum;
    }

    public float getScore() {
        return score;
    }
}
