package com.branoro.news.rest.result;

import java.util.List;

/** An article (mip-cms/rest/content/details). */
public class NewsDetailResult extends NewsBaseResult {
    private NewsDetailData data;

    public NewsDetailData getData() {
        return data;
    }

    public static class NewsDetailData {
        private String fdTitle;
        private String fdContentMain;
        private String authorName;
        private int fdContentClicks;
        private long fdContentPublicTime;
        private long docCreateTime;
        private List<Attachment> attachmentDtos;

        public String getFdTitle() {
            return fdTitle;
        }

        public void setFdTitle(String fdTitle) {
            this.fdTitle = fdTitle;
        }

        public String getFdContentMain() {
            return fdContentMain;
        }

        public void setFdContentMain(String fdContentMain) {
            this.fdContentMain = fdContentMain;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public int getFdContentClicks() {
            return fdContentClicks;
        }

        public void setFdContentClicks(int fdContentClicks) {
            this.fdContentClicks = fdContentClicks;
        }

        public void setFdContentPublicTime(long fdContentPublicTime) {
            this.fdContentPublicTime = fdContentPublicTime;
        }

        public long getDocCreateTime() {
            return docCreateTime;
        }

        public List<Attachment> getAttachmentDtos() {
            return attachmentDtos;
        }

        /** An attachment: its stored file (fdDocId), name, path (for the extension) and size. */
        public static class Attachment {
            private String fdDocId;
            private String fdAttachmentName;
            private String fdAttachmentPath;
            private long fdAttachmentSize;

            public String getFdDocId() {
                return fdDocId;
            }

            public String getFdAttachmentName() {
                return fdAttachmentName;
            }

            public String getFdAttachmentPath() {
                return fdAttachmentPath;
            }

            public long getFdAttachmentSize() {
                return fdAttachmentSize;
            }
        }
    }
}
