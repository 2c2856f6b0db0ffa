/*
 * Base for callers who only need a success callback; fail gets just the result description and
 * does nothing unless overridden.
 */
package com.framework.lib.net.simple;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

public abstract class SimpleResponseListener {

    protected abstract void success(IRequest request, IResponse response);

    protected void fail(IRequest request, String resultDesc) {

    }
}
