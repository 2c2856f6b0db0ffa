/*
 * Carries the body of queryPendingOrderList: per-result-code counts in numbers and order entries
 * in resultList.
 */
package com.branoro.rest.bean;

import java.util.List;

public class DcOrderData {

    /**
     * Reuses the inner bean type from DcUntreatedNum, so the counts here have the same resultCode
     * and number shape.
     */
    private List<DcUntreatedNum.DcUntreatedNumBean> numbers;
    private List<DcOrderResult> resultList;

    public List<DcUntreatedNum.DcUntreatedNumBean> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<DcUntreatedNum.DcUntreatedNumBean> numbers) {
        this.numbers = numbers;
    }

    public List<DcOrderResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<DcOrderResult> resultList) {
        this.resultList = resultList;
    }


}
