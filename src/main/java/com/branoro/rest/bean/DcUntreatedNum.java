/*
 * Holds pending order counts: total and totalCount as strings, plus a list of entries that pair a
 * resultCode with a number.
 */
package com.branoro.rest.bean;

import java.util.List;

public class DcUntreatedNum {

    /**
     * The counts are strings, not numbers, so any arithmetic or comparison needs parsing first.
     */
    private String total;
    private List<DcUntreatedNumBean> resultList;
    private String totalCount;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }


    public void setResultList(List<DcUntreatedNumBean> resultList) {
        this.resultList = resultList;
    }

    public List<DcUntreatedNumBean> getResultList() {
        return resultList;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing instance, for example
     * outer.new DcUntreatedNumBean(). DcOrderData also uses this type for its numbers list.
     */
    public class DcUntreatedNumBean {
        private String resultCode;
        private String number;

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }


    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
