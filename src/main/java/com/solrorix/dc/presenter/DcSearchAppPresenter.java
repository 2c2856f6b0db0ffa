/*
 * Declares a presenter contract for searching by a key string, fetching search history and
 * clearing history tips.
 */
package com.solrorix.dc.presenter;

public interface DcSearchAppPresenter {

    void search(String key);
    void getSearchHistory();
    void clearHistoryTips();

}
