package com.branoro.news.rest.result;

import java.util.List;

/** A page of an article's comments (sysComment/findByModuleId). */
public class NewsCommentResult extends NewsBaseResult {
    private CommentData data;

    public CommentData getData() {
        return data;
    }

    public static class CommentData {
        private int rowCount;
        private List<Comment> list;

        public int getRowCount() {
            return rowCount;
        }

        public List<Comment> getList() {
            return list;
        }

        public static class Comment {
            private String fdUid;
            private String docCreatorName;
            private String fdDepartmentId;
            private int fdAnonymous;
            private long docCreateTime;
            private String fdReply;

            public String getFdUid() {
                return fdUid;
            }

            public String getDocCreatorName() {
                return docCreatorName;
            }

            public String getFdDepartmentId() {
                return fdDepartmentId;
            }

            public int getFdAnonymous() {
                return fdAnonymous;
            }

            public long getDocCreateTime() {
                return docCreateTime;
            }

            public String getFdReply() {
                return fdReply;
            }
        }
    }
}
