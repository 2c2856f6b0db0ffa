package com.solrorix.dc.view;

import android.content.DialogInterface;

import com.branoro.map.sdk.model.ModuleInfo;

import java.util.List;

/**
 * The app search screen: search history and the modules found.
 */
public interface DcSearchAppView {

    /**
     * Null after the history was cleared.
     */
    void refreshHistory(List<String> history);

    void refreshSearchResult(List<ModuleInfo> moduleInfos);

    void showClearHistoryTips(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener);
}
