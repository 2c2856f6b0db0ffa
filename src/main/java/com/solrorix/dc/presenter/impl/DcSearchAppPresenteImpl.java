/*
 * Keeps a per-user list of search keywords, stored as a JSON string array in the last user's
 * preferences, and searches modules by name. getSearchHistory loads the stored list only while the
 * in-memory list is null or empty, then passes the list to the view on the main thread. search
 * queries on a background scheduler and, back on the main thread, moves the keyword to the front
 * of the history when it matched something before showing the results. clearHistory empties the
 * in-memory list at once and removes the stored key on an io thread. The view is cast to
 * RxAppCompatActivity for lifecycle binding, so it must be one.
 */
package com.solrorix.dc.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ConnectApplication;
import com.branoro.bean.PreferencesBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.solrorix.dc.presenter.DcSearchAppPresenter;
import com.solrorix.dc.view.DcSearchAppView;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DcSearchAppPresenteImpl implements DcSearchAppPresenter {
    /**
     * Preference key for the history JSON, read from the preferences of the user ID given by
     * getLastUid.
     */
    private static final String KEY="user_search_app_history";
    private DcSearchAppView view;
    private ModuleDao moduleDao;
    /**
     * Newest keyword first. It is written on the single scheduler in getSearchHistory and on the
     * main thread elsewhere, and it may be replaced by a deserialized list or recreated when null.
     */
    private List<String> mHistory=new ArrayList<>();
    public DcSearchAppPresenteImpl(DcSearchAppView view){
        this.view=view;
        this.moduleDao=ModuleDao.getInstance(ConnectApplication.getInstance());
    }
    @Override
    public void getSearchHistory() {
        // The Boolean says whether a reload is needed. It is computed when just() is called, on
        // the caller's thread, so after the first non-empty load the in-memory list is used
        // without reading preferences.
        Flowable.just(mHistory==null||mHistory.isEmpty()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if(aBoolean){
                    String json=PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).getString(KEY,null);
                    if(!TextUtils.isEmpty(json)){
                        // Gson returns a new ArrayList that replaces the field. With no stored
                        // value, or an empty string, the current list is kept.
                        mHistory=new Gson().fromJson(json,new TypeToken<ArrayList<String>>(){}.getType());
                    }
                }
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).compose(((RxAppCompatActivity)view).<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                    // The Boolean is ignored, and the view gets the field as it is, which may be
                    // empty. The DESTROY binding drops this call once the activity is destroyed.
                    view.refreshHistory(mHistory);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });;
    }

    @Override
    public void clearHistoryTips() {
        // Only the first listener is given, and null is passed for the second, so only that button
        // clears the history.
        view.showClearHistoryTips(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clearHistory();
            }
        },null);
    }

    private void clearHistory(){
        // The in-memory list is emptied synchronously, before the stored key is removed on the io
        // scheduler.
        mHistory.clear();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).edit().remove(KEY).apply();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The view receives null rather than an empty list, so refreshHistory must
                        // accept null.
                        view.refreshHistory(null);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
    @Override
    public void search(final String keyword) {
        io.reactivex.Observable.just(keyword).subscribeOn(Schedulers.single()).map(new Function<String, List<ModuleInfo>>() {
            @Override
            public List<ModuleInfo> apply(String keyword) throws Exception {
                // A null or empty keyword returns an empty list without a query, and because the
                // list is empty nothing is saved to history.
                if(TextUtils.isEmpty(keyword)){
                    return new ArrayList<>();
                }
                    // Matches names containing the keyword anywhere. For example, "map" becomes
                    // the pattern "%map%".
                    return moduleDao.getDao().queryBuilder().where()
                            .like("name","%"+keyword+"%").query();
            }
        }).compose(((RxAppCompatActivity)view).<List<ModuleInfo>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).map(new Function<List<ModuleInfo>, List<ModuleInfo>>() {
            @Override
            public List<ModuleInfo> apply(List<ModuleInfo> moduleInfos) throws Exception {
                // A keyword goes into history only when it matched at least one module. This
                // runs on the main thread, after observeOn.
                if(!moduleInfos.isEmpty()){
                    saveSearchKeyWord(keyword);
                }
                return moduleInfos;
            }
        }).
        subscribe(new Consumer<List<ModuleInfo>>() {
            @Override
            public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                view.refreshSearchResult(moduleInfos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
               // Failures in the query or in the save step reach this handler and are shown as a
               // toast with the exception message.
               ToastBean.getInstance().showToast(throwable.getMessage());
            }
        });
    }
    /**
     * Moves the keyword to the front. For example, [b, a] plus a gives [a, b], and [a, b] plus c
     * gives [c, a, b]. The list is not trimmed.
     */
    private void saveSearchKeyWord(String keyword){
        if(TextUtils.isEmpty(keyword))
            return;
        if(mHistory==null){
            mHistory=new ArrayList<>();
        }
        if(mHistory.contains(keyword)){
            mHistory.remove(keyword);
        }
        mHistory.add(0,keyword);
        // The whole list is serialized again each time, and apply() writes it asynchronously.
        PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).edit().putString(KEY,new Gson().toJson(mHistory)).apply();
    }
}
