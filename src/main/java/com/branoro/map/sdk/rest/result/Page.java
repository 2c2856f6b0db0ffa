package com.branoro.map.sdk.rest.result;

import java.util.List;

/**
 * Answer of app/advert/startpage and app/advert/homepage: the advert to show.
 */
public class Page {

    private Advertisement advertisement;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    /** An advert: its title and pictures. */
    public static class Advertisement {
        private String title;
        private List<Media> medias;

        public String getTitle() {
            return title;
        }

        public List<Media> getMedias() {
            return medias;
        }
    }

    /** A picture of an advert and what tapping it opens. */
    public static class Media {
        private String url;
        private String link;
        private int type;

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }
    }
}
