package com.drarezo.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * An app-wide event bus over RxJava: post an event, and every observer of its class gets it.
 */
class RxBus private constructor() {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    /** The events of the given class posted from now on. */
    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    companion object {
        private val DEFAULT = RxBus()

        fun getDefault(): RxBus = DEFAULT
    }
}
