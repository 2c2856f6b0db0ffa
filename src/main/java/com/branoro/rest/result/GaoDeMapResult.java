package com.branoro.rest.result;

import java.util.List;

/**
 * Answer of the AMap geocoding REST API: status and the formatted address.
 */
public class GaoDeMapResult {

    private String status;
    private String info;
    private List<Regeocode> regeocodes;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<Regeocode> getRegeocodes() {
        return regeocodes;
    }

    public void setRegeocodes(List<Regeocode> regeocodes) {
        this.regeocodes = regeocodes;
    }

    /** One address found. */
    public static class Regeocode {
        private String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
