package com.solrorix.dc.view;

import android.content.Context;
import android.content.DialogInterface;

import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.List;

/**
 * The app list screen as AppListPresenterImpl drives it: all modules, the favourites, edit mode.
 */
public interface AppListView {

    Context getContext();

    void refreshModules(List<ModuleInfo> moduleInfos);

    void refreshFavorites(List<ModuleInfo> moduleInfos);

    void refreshShortcutFavorites(List<ModuleInfo> moduleInfos);

    void addFavorite(ModuleInfo moduleInfo);

    void deleteFavorite(ModuleInfo moduleInfo);

    int getMaxFavCount();

    int getFavAdapterCount();

    /**
     * The identifiers of the favourites in their shown order.
     */
    String[] getSort();

    List<ModuleInfo> getModules();

    void setEditMode(boolean isEdit);

    void showCancelEditTips(DialogInterface.OnClickListener saveListener, DialogInterface.OnClickListener cancelListener);

    void notifyItemProgress(RefreshModuleProgressEvent event);

    void notifyItemTaskCount(String identifier, int taskCount);
}
