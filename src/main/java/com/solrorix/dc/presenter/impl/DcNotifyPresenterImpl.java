/*
 * Loads every IM session from the SessionManager on an IO thread and passes the list to the view
 * on the main thread, so the query stays off the UI thread. The lifecycle binding ties the query
 * to the activity that is the view, and errors are only logged.
 */
package com.solrorix.dc.presenter.impl;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SessionManager;
import com.branoro.im.sdk.model.IMSession;
import com.solrorix.dc.presenter.DcNotifyPresenter;
import com.solrorix.dc.view.DcNotifyView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * @description 通知消息界面
 */

public class DcNotifyPresenterImpl implements DcNotifyPresenter {
    /**
     * Must be an RxAppCompatActivity, because loadSession casts it to one.
     */
    private DcNotifyView view;

    public DcNotifyPresenterImpl(DcNotifyView view) {
        this.view = view;
    }

    @Override
    public void loadSession() {
        Observable<List<IMSession>> sessionObservable = Observable.fromCallable(new Callable<List<IMSession>>() {
            @Override
            public List<IMSession> call() throws Exception {
                // Runs on the IO thread because of subscribeOn below.
                return MIMClient.getManager(SessionManager.class).queryAll();
            }
        });
        sessionObservable
                .subscribeOn(Schedulers.io())
                .compose(((RxAppCompatActivity)view).<List<IMSession>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<IMSession>>() {
                    @Override
                    public void accept(List<IMSession> shopping) throws Exception {
                        view.refreshList(shopping);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only a log entry is written; the list already shown stays as
                        // it was.
                        MLog.e(throwable);
                    }
                });
    }
}
