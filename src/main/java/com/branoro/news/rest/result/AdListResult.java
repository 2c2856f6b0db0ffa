package com.branoro.news.rest.result;

import java.util.List;

/** The adverts of the recommended tab's carousel (mxPortal, type AD). */
public class AdListResult extends NewsBaseResult {
    private AdData data;

    public AdData getData() {
        return data;
    }

    public static class AdData {
        private List<AdEntity> list;

        public List<AdEntity> getList() {
            return list;
        }

        /** An advert: its picture (path) and the article it opens. */
        public static class AdEntity {
            private String fdTitle;
            private String path;
            private String fdRelId;
            private String fdRelNews;
            private String fdLangType;

            public String getFdTitle() {
                return fdTitle;
            }

            public String getPath() {
                return path;
            }

            public String getFdRelId() {
                return fdRelId;
            }

            public String getFdRelNews() {
                return fdRelNews;
            }

            public String getFdLangType() {
                return fdLangType;
            }
        }
    }
}
