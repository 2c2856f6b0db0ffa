// The binder pool the main process's WebService hands to H5 pages in another process: one
// binder per service, looked up by the service interface's class name.
package com.branoro.web;

import com.branoro.web.cb.ICallback;

interface IBinderPool {
    IBinder queryBinder(String binderCode);
    void registerCallback(ICallback callback);
    void unregisterCallback(ICallback callback);
}
