/*
 * Declares a presenter contract for a module list: loading and initializing modules, adding,
 * deleting or toggling favorites, isFix checks, edit mode via toggleEdit, saveEdit and isEdit, and
 * destroy.
 */
package com.solrorix.dc.presenter;

import com.branoro.map.sdk.model.ModuleInfo;

public interface AppListPresenter {

    void loadModules();

    void initModules();

    void addFavorite(ModuleInfo libInfo);

    void deleteFavorite(ModuleInfo libInfo);

    void toggleFavorite(ModuleInfo libInfo);

    boolean isFix(ModuleInfo libInfo);

    void cancelEditTips();

    void toggleEdit();

    void saveEdit();

    boolean isEdit();

    void destroy();
}
