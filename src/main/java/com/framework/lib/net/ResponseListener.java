/*
 * Callback given a request and its response, split into a success method and a failure method.
 */
package com.framework.lib.net;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

public interface ResponseListener {

    public void onProcessSuccessResult(IRequest request, IResponse response);

    public void onProcessFailResult(IRequest request, IResponse response);

}
