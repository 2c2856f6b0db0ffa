/*
 * Gives callers the default RxBus as an Observable of ModuleWebLoadEvent, to watch page loads.
 */
package com.branoro.web;

import com.drarezo.util.RxBus;

import io.reactivex.Observable;

public class ModuleWebLoader {

    public final static Observable<ModuleWebLoadEvent> loadObservable() {
        return RxBus.Companion.getDefault().toObservable(ModuleWebLoadEvent.class);
    }
}
