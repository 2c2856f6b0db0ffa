package com.branoro.rest.bean;

/**
 * The extras of a service-account push for the property SDK: which page it opens (type) and for what.
 */
public class ServiceExtrasInfo {

    private ExtrasBean extras;

    public ExtrasBean getExtras() {
        return extras;
    }

    public void setExtras(ExtrasBean extras) {
        this.extras = extras;
    }

    /** What the push is about: its kind and the object it names. */
    public static class ExtrasBean {
        private String type;
        private String serviceId;
        private String objectId;
        private String organId;

        public String getType() {
            return type;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getObjectId() {
            return objectId;
        }

        public String getOrganId() {
            return organId;
        }
    }
}
