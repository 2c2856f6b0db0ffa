/*
 * Deprecated single-method contract for accepting an RxJava Disposable, with the same signature as
 * BaseFragment.addDisposable.
 */
package com.branoro.commonui.util;

import io.reactivex.disposables.Disposable;

/**
 * fileName：DisposableKeeper <br>
 * for:Disposable接口统一返回值 <br>
 *
 */
@Deprecated
public interface DisposableKeeper {


    @Deprecated
    void addDisposable(Disposable disposable);

}
