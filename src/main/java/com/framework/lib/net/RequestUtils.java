/*
 * Builds IRequest objects from a listener, action id and payloads, then hands each one to a
 * Processor as either a network or a local action and returns it to the caller. Every creating
 * overload funnels into processAction, which derives a tag from the listener's hash code when none
 * is given. That tag is the key cancelRequest later passes to AbstractRequestProcessor.cancel.
 */
package com.framework.lib.net;

import com.framework.lib.net.model.IRequest;

public class RequestUtils {
    /**
     * Static helpers only; the constructor throws, so even reflective instantiation fails.
     */
    private RequestUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static IRequest processNetAction(String tag, Object listener, Processor processor, int actionId, Object data, Object otherData) {
        return processAction(tag, listener, processor, actionId, data, otherData, true);
    }

    public static IRequest processNetAction(Object listener, Processor processor, int actionId, Object data, Object otherData) {
        return processNetAction(null, listener, processor, actionId, data, otherData);
    }

    public static IRequest processNetAction(Object listener, Processor processor, int actionId, Object data) {
        return processNetAction(null, listener, processor, actionId, data, null);
    }

    /**
     * Skips creation and sends a prebuilt request down the network path, so its tag and listener
     * are whatever the caller already set.
     */
    public static IRequest processNetAction(Processor processor, IRequest request) {
        processor.processNet(request);
        return request;
    }


    public static IRequest processLocalAction(Object listener, Processor processor, int actionId, Object data) {
        return processAction(null, listener, processor, actionId, data, null, false);
    }


    public static IRequest processLocalAction(Object listener, Processor processor, int actionId, Object data, Object otherData) {
        return processAction(null, listener, processor, actionId, data, otherData, false);
    }


    private static IRequest processAction(String tag, Object listener, Processor processor, int actionId, Object data, Object otherData, boolean isNetRequest) {
        // With no tag the listener must be non-null because its hashCode supplies the tag; e.g.
        // hash 12345 gives tag "12345", so all requests from one listener share a tag.
        IRequest request = createRequest(tag == null ? Integer.toString(listener.hashCode()) : tag, listener, actionId, data, otherData);
        if (isNetRequest) {
            processor.processNet(request);
        } else {
            processor.processLocal(request);
        }
        return request;
    }

    public static IRequest createRequest(String tag, Object listener, int actionId, Object data, Object otherData) {
        // The listener is cast to ResponseListener, so any other type throws ClassCastException
        // here.
        IRequest request = new IRequest(tag, actionId, data, otherData, (ResponseListener) listener);
        return request;
    }

    /**
     * Unlike processAction, this path leaves the tag null instead of deriving it from the
     * listener.
     */
    public static IRequest createRequest(Object listener, int actionId, Object data, Object otherData) {
        IRequest request = createRequest(null, listener, actionId, data, otherData);
        return request;
    }

    public static IRequest createRequest(Object listener, int actionId, Object data) {
        IRequest request = createRequest(listener, actionId, data, null);
        return request;
    }


    public static void cancelRequest(String tag) {
        AbstractRequestProcessor.cancel(tag);
    }

}
