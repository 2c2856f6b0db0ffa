package com.framework.lib.service;

import android.app.Service;

import com.framework.lib.net.Processor;
import com.framework.lib.net.RequestUtils;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;

/**
 * A service that sends requests like the base screens do, receiving their results itself; its
 * pending results are dropped when it is destroyed.
 */
public abstract class BaseFrameworkService extends Service implements ResponseListener {

    public final IRequest processNetAction(Processor processor, int processFlag, Object key) {
        return RequestUtils.processNetAction(this, processor, processFlag, key);
    }

    public final IRequest processNetAction(Processor processor, int processFlag, Object key, Object obj2) {
        return RequestUtils.processNetAction(this, processor, processFlag, key, obj2);
    }

    public final IRequest processLocalAction(Processor processor, int processFlag, Object key) {
        return RequestUtils.processLocalAction(this, processor, processFlag, key);
    }

    @Override
    public void onDestroy() {
        RequestUtils.cancelRequest(Integer.toString(this.hashCode()));
        super.onDestroy();
    }
}
