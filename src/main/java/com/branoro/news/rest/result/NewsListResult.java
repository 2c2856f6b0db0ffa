package com.branoro.news.rest.result;

import java.util.List;

/** A page of news contents (mip-cms/rest/content/mxPortal). */
public class NewsListResult extends NewsBaseResult {
    private NewsData data;

    public NewsData getData() {
        return data;
    }

    public static class NewsData {
        private List<NewsEntity> list;

        public List<NewsEntity> getList() {
            return list;
        }

        /** A news item: its own id, the article it shows (fdRelId) and the comments' module (fdRelNews). */
        public static class NewsEntity {
            private String fdId;
            private String fdRelId;
            private String fdRelNews;
            private String fdTitle;
            private String fdSummary;
            private String fdCoverPath;
            private String fdLangType;
            private String fdContentPublicTime;

            public String getFdRelId() {
                return fdRelId;
            }

            public String getFdRelNews() {
                return fdRelNews;
            }

            public String getFdTitle() {
                return fdTitle;
            }

            public String getFdSummary() {
                return fdSummary;
            }

            public String getFdCoverPath() {
                return fdCoverPath;
            }

            public String getFdLangType() {
                return fdLangType;
            }

            /** "yyyy-MM-dd HH:mm". */
            public String getFdContentPublicTime() {
                return fdContentPublicTime;
            }
        }
    }
}
