/*
 * Presenter for an app list screen that keeps the enabled modules (grouped under category headers)
 * and the favorite modules in step with the module database, runs an edit mode for adding,
 * removing and reordering favorites, and fetches per-module pending task counts. Reloads are
 * driven by EventBus events that call handleAppData, which queries on an IO thread and hands
 * results to the view on the main thread. Edits collect in addModuleActions and delModuleActions,
 * measured against the favList snapshot, and saveEdit passes them to ModuleBean. Later events
 * clear the busy flags that saveEdit sets. The constructor registers with EventBus, so destroy
 * must be called to unregister.
 */
package com.solrorix.dc.presenter.impl;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.branoro.ConnectApplication;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.McParcelableUtil;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.rest.bean.ModuleHeader;
import com.solrorix.dc.R;
import com.solrorix.dc.presenter.AppListPresenter;
import com.solrorix.dc.view.AppListView;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppListPresenterImpl implements AppListPresenter {
    private AppListView view;
    /**
     * Makes initModules start the load only on its first call.
     */
    private boolean firstLoad = true;
    /**
     * Makes ModuleBean.fixState run only before the first effective-module query of this
     * presenter.
     */
    private boolean fixState = true;
    /**
     * Task counts are fetched by the delayed timer only once per presenter; later updates come
     * through RefreshModuleTaskCountEvent.
     */
    private boolean countFlag = true;
    /**
     * Pending edits since edit mode was entered; addFavorite and deleteFavorite remove a module
     * from the other set, so a module sits in at most one of the two.
     */
    private Set<ModuleInfo> delModuleActions = new HashSet<>();
    private Set<ModuleInfo> addModuleActions = new HashSet<>();
    /**
     * Sorted deep copy of the favorites as last read from the database; baseline for favIsChange
     * and for deciding whether an add or delete is a real change.
     */
    private List<ModuleInfo> favList = new ArrayList<>();

    /**
     * Busy flags checked by toggleEdit; isDeling and isAdding are set by saveEdit and cleared by
     * the delete and refresh events, isUpdating is cleared once favorites reach the view.
     */
    private boolean isDeling;
    private boolean isUpdating;
    private boolean isAdding;
    private boolean isEdit = false;

    public AppListPresenterImpl(AppListView view) {
        this.view = view;
        // From here until destroy, the onEvent handlers below receive events, including on
        // background threads.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadModules() {
        // Defers the widget load until the current thread's message queue is idle; returning false
        // removes the handler, so it runs once. The calling thread must have a Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The return value is discarded; the lists reach the view through handleAppData
                // when refresh events arrive.
                ModuleBean.getInstance(view.getContext()).getWidgets();
                return false;
            }
        });
    }

    @Override
    public void initModules() {
        if (firstLoad) {
            firstLoad = false;
            loadModules();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.RefreshModuleEvent event) {
        // Clears the flag set when saveEdit queued additions, so toggleEdit accepts again, then
        // reloads both lists.
        isAdding = false;
        handleAppData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // A failed refresh also reloads, so the view shows what the database currently holds.
        handleAppData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        // 退出应用编辑模式
        if (event.getState() == 5 && isEdit) {
            // When this progress state arrives during editing, the user is asked to save or
            // discard pending edits before the progress is shown.
            cancelEditTips();
        }
        view.notifyItemProgress(event);
    }

    /**
     * Starts three independent pipelines: enabled modules with headers, sorted favorites, and a
     * delayed one-time task count fetch.
     */
    private void handleAppData() {

        //获取启用应用列表
        Observable.fromCallable(new Callable<List<ModuleInfo>>() {
            @Override
            public List<ModuleInfo> call() throws Exception {
                // Runs on the IO thread before the first query.
                if(fixState){
                    ModuleBean.getInstance(view.getContext()).fixState();
                    fixState = false;
                }
                return ModuleDao.getInstance(view.getContext()).queryForEffective();
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<List<ModuleInfo>, List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> apply(@NonNull List<ModuleInfo> list) throws Exception {
                        // addHeader inserts headers into this same list in place.
                        addHeader(list);
                        return list;
                    }
                })
                .compose(((RxFragment)view).<List<ModuleInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(@NonNull List<ModuleInfo> moduleInfos) throws Exception {
                        view.refreshModules(moduleInfos);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        //获取收藏应用列表
        Flowable.fromCallable(new Callable<List<ModuleInfo>>() {
            @Override
            public List<ModuleInfo> call() throws Exception {
                return ModuleDao.getInstance(view.getContext()).queryForFavorite();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(((RxFragment)view).<List<ModuleInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .map(new Function<List<ModuleInfo>, List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> apply(List<ModuleInfo> list) throws Exception {
                        // Sorting with DcModuleComparator gives the order that favIsChange
                        // compares the view's sort against.
                        Collections.sort(list, new DcModuleComparator());
                        // A deep copy, so setFavorite and setDisplayType calls on the view's items
                        // during editing leave the baseline untouched; assigned on the IO thread.
                        favList = McParcelableUtil.deepCopy(list);
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(@NonNull List<ModuleInfo> list) throws Exception {
                        refreshFavorites(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

        //延迟3s请求剩余代办
        Observable.timer(3000,TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((RxFragment)view).<Long>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        if(countFlag){
                            countFlag = false;
                            getTaskCount();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    private void refreshFavorites(@NonNull List<ModuleInfo> moduleInfos) {
        view.refreshFavorites(moduleInfos);
        view.refreshShortcutFavorites(moduleInfos);
        // Cleared only after both favorite views are refreshed.
        isUpdating = false;
    }

    /**
     * Inserts a ModuleHeader before each run of equal category names. Example: [a(X), b(X), c(Y)]
     * gets a header at 0, giving [H(X), a, b, c]; i moves to a and b, which match X; at 3 c
     * differs, giving [H(X), a, b, H(Y), c]. After an insert, i+1 is the original item, whose
     * category equals lastCategory, so no second header is added. A category that recurs after a
     * different one gets another header.
     */
    private void addHeader(List<ModuleInfo> data) {
        String lastCategory = null;
        for (int i = 0; i < data.size(); i++) {
            ModuleInfo information = data.get(i);
            if (!TextUtils.equals(information.getCategoryName(), lastCategory)) {
                lastCategory = information.getCategoryName();
                data.add(i, new ModuleHeader(lastCategory));
            }
        }
    }

    @Override
    public void toggleEdit() {
        // Edit mode can't be toggled while a save is still being applied.
        if (!isUpdating && !isDeling && !isAdding) {
            try{
                // Runs a database query on the calling thread only for logging; an SQLException is
                // printed and ignored.
                MLog.i("toggle fav size:" + ModuleDao.getInstance(view.getContext()).queryForFavorite().size());

            }catch (SQLException e){
                e.printStackTrace();
            }
            isEdit = !isEdit;
            // Entering edit mode starts with empty pending sets; leaving it through toggleEdit
            // neither saves nor discards them.
            if(isEdit){
                delModuleActions.clear();
                addModuleActions.clear();
            }
            view.setEditMode(isEdit);
        } else {
            ToastBean.getInstance().showToast(R.string.update);
        }
    }


    @Override
    public void deleteFavorite(ModuleInfo information) {
        information.setDisplayType(3);
        information.setFavorite(false);
        // Undoes a pending add of the same module made in this edit session.
        if (addModuleActions.contains(information)) {
            addModuleActions.remove(information);
        }
        // A deletion is queued only if the module was a favorite at the last load, so adding and
        // then removing a module in one session leaves nothing pending. Because favList holds
        // copies, contains relies on ModuleInfo.equals rather than identity.
        if (favList.contains(information)) {
            delModuleActions.add(information);
        }
        view.deleteFavorite(information);
    }


    @Override
    public void addFavorite(ModuleInfo information) {
        int maxFavoriteCount = view.getMaxFavCount();
        // The limit is checked against the view's current favorite count; at the limit a toast is
        // shown and nothing changes.
        if(view.getFavAdapterCount() >= maxFavoriteCount){
            ToastBean.getInstance().showToast(R.string.dc_max_fav_count,maxFavoriteCount);
        }else{
            information.setDisplayType(2);
            information.setFavorite(true);
            if (delModuleActions.contains(information)) {
                delModuleActions.remove(information);
            }
            // Only modules that were not already favorites at the last load are queued as
            // additions.
            if (!favList.contains(information)) {
                addModuleActions.add(information);
            }
            view.addFavorite(information);
        }
    }

    @Override
    public void cancelEditTips() {
        String[] modules = view.getSort();
        // A dialog is shown only when the view's order differs from favList; its first listener
        // saves and its second discards.
        boolean isChange = favIsChange(modules);
        if (isChange) {
            view.showCancelEditTips(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveEdit();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelEdit();
                }
            });
        } else {
            cancelEdit();
        }
    }

    /**
     * Clears the pending sets and reloads from the database to undo the changes the view made to
     * its lists.
     */
    private void cancelEdit() {
        isEdit = false;
        delModuleActions.clear();
        addModuleActions.clear();
        view.setEditMode(false);
        handleAppData();
    }

    @Override
    public void saveEdit() {
        // Leaves edit mode before writing; the pending sets stay filled until the next edit
        // session or cancelEdit clears them.
        isEdit = false;
        view.setEditMode(false);
        String[] modules = view.getSort();
        boolean isChange = favIsChange(modules);
        MLog.i("isChange : " + isChange);
        if (isChange) {
            ModuleBean bean = ModuleBean.getInstance(ConnectApplication.getAppContext());
            // An empty sort array skips the reorder, while queued removals and additions still go
            // through.
            if (modules.length > 0) {
                bean.updateSort(modules);
            }
            if (delModuleActions != null && !delModuleActions.isEmpty()) {
                // The flag blocks toggleEdit until a ModuleDeleteEvent clears it; isAdding
                // likewise waits for a RefreshModuleEvent.
                isDeling = true;
                bean.removeFavorite(delModuleActions,false);
            }
            if (addModuleActions != null && !addModuleActions.isEmpty()) {
                isAdding = true;
                bean.addFavorite(addModuleActions,false);
            }
        }
    }

    /**
     * Returns true when the lengths differ, when any position holds a different identifier, or
     * when an exception is thrown (for example a null array or identifier). Example: favList [a,
     * b] with modules [b, a] returns true at index 0.
     */
    private boolean favIsChange(String[] modules) {
        boolean isChange = true;
        try {
            if (modules.length == favList.size()) {
                for (int i = 0; i < favList.size(); i++) {
                    if (!modules[i].equals(favList.get(i).getIdentifier())) {
                        isChange = true;
                        return isChange;
                    }
                }
                isChange = false;
                return isChange;
            }
        } catch (Exception e) {

        }
        return isChange;
    }

    @Override
    public void toggleFavorite(ModuleInfo information) {
        // Chooses by the item's current favorite flag, which deleteFavorite and addFavorite
        // change.
        if (information.isFavorite()) {
            deleteFavorite(information);
        } else {
            addFavorite(information);
        }
    }


    @Override
    public boolean isFix(ModuleInfo information) {
        // A null module counts as not fixed.
        return information != null && information.getDisplayType() == 1;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.ModuleDeleteEvent event) {
        // Clears the flag set by saveEdit when it queued removals.
        isDeling = false;
    }

    @Override
    public boolean isEdit() {
        return isEdit;
    }


    /**
     * 请求RESTFUL接口用于获取应用待办数
     */
    private void getTaskCount(){
        // Fetches counts for the view's modules, stores each count in the database on the IO
        // thread, updates each item on the main thread, then posts the summed total as a sticky
        // event so later subscribers get the last value. Modules without a count URL or with an
        // unsuccessful result are left out of the sum.
        Observable.fromIterable(view.getModules())
                .subscribeOn(Schedulers.io())
                .compose(new GetTaskCount())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        ModuleDao.getInstance(view.getContext()).updateBadgeCount(moduleInfo.getIdentifier(),moduleInfo.getTaskCount());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        view.notifyItemTaskCount(moduleInfo.getIdentifier(),moduleInfo.getTaskCount());
                    }
                })
                .toList()
                .subscribe(new Consumer<List<ModuleInfo>>() {
                               @Override
                               public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                                   int taskCount = 0;
                                   for (ModuleInfo moduleInfo : moduleInfos) {
                                       taskCount += moduleInfo.getTaskCount();
                                   }
                                   EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(taskCount));
                               }
                           }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            MLog.e(throwable);
                        }
                    }
                );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshModuleTaskCountEvent event){
        // Refreshes the count of the one module named by the event; subscribeOn makes the lookup
        // in view.getModules run on the IO thread, and an unknown identifier emits nothing.
        Observable.just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ModuleInfo>>() {
                    @Override
                    public ObservableSource<ModuleInfo> apply(String identify) throws Exception {
                        for (ModuleInfo moduleInfo : view.getModules()) {
                            if(TextUtils.equals(moduleInfo.getIdentifier(),identify)){
                                return Observable.just(moduleInfo);
                            }
                        }
                        return Observable.empty();
                    }
                })
                .compose(new GetTaskCount())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        ModuleDao.getInstance(view.getContext()).updateBadgeCount(moduleInfo.getIdentifier(),moduleInfo.getTaskCount());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        view.notifyItemTaskCount(event.getIdentifier(),moduleInfo.getTaskCount());
                        int taskCount = 0;
                        // Sums over the view's whole list, which already holds the updated count
                        // because GetTaskCount sets it on the same object.
                        for (ModuleInfo info : view.getModules()) {
                            taskCount += info.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(taskCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 获取应用的待办数，处理过程如下：
     * 判断待办Url是否为空，如果为空则过滤掉，
     * 不为空则拼接accessToken后请求
     */
    private class GetTaskCount implements ObservableTransformer<ModuleInfo,ModuleInfo>{

        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream
                    .filter(new Predicate<ModuleInfo>() {
                        @Override
                        public boolean test(ModuleInfo moduleInfo) throws Exception {
                            return moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl());
                        }
                    })
                    .flatMap(new Function<ModuleInfo, ObservableSource<ModuleInfo>>() {
                        @Override
                        public ObservableSource<ModuleInfo> apply(final ModuleInfo moduleInfo) throws Exception {
                            // Example: a URL ending in /count becomes /count?accessToken=…, while
                            // /count?x=1 becomes /count?x=1&accessToken=….
                            String connect = moduleInfo.getTaskCountUrl().contains("?") ? "&" : "?";
                            String url = moduleInfo.getTaskCountUrl() + connect + "accessToken=" + MapSDK.getAccessToken();
                            return MapSDK.provideMapRestClient(view.getContext())
                                    .getFromUrl(url)
                                    .filter(new Predicate<Result>() {
                                        @Override
                                        public boolean test(Result result) throws Exception {
                                            MLog.i("GetTaskCount:" + result);
                                            // Unsuccessful results are dropped, so that module
                                            // keeps its old count and is not emitted.
                                            return result != null && result.isSuccess();
                                        }
                                    })
                                    .map(new Function<Result, ModuleInfo>() {
                                        @Override
                                        public ModuleInfo apply(Result result) throws Exception {
                                            // The data's string form must be a JSON object; a
                                            // missing "count" gives 0 through optInt, and invalid
                                            // JSON errors the stream.
                                            JSONObject jsonObject = new JSONObject(result.getData().toString());
                                            int count = jsonObject.optInt("count");
                                            moduleInfo.setTaskCount(count);
                                            return moduleInfo;
                                        }
                                    });
                        }
                    });
        }
    }
}
