/*
 * Fluent builder that gathers a tag, a Processor, an action id, request data, extra data and a
 * listener, then hands a new IRequest to the processor's processNet or processLocal. The static
 * factory overloads all end in tag(), and those given a processor class resolve it through
 * AbstractRequestProcessor.getInstance. Each setter returns this so calls chain. startNet and
 * startLocal read the fields as they are at call time, so changes made between two starts affect
 * only the later request.
 */
package com.framework.lib.net.simple;

import com.framework.lib.net.AbstractRequestProcessor;
import com.framework.lib.net.Processor;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;

import java.lang.ref.WeakReference;

public class RequestBuilder {

    private String tag;
    private Processor processor;
    private int actionId;
    private Object requestData;
    private Object extraData;

    /**
     * Held weakly: if nothing else references the listener, getListener returns null and the
     * request is built without one. The simple listener below is held strongly and, when set, is
     * used in place of this one.
     */
    private WeakReference<ResponseListener> listener;
    private SimpleResponseListener simpleResponseListener;

    /**
     * factory(Object) uses the no-argument constructor instead, leaving processor null until
     * processor() is called.
     */
    private RequestBuilder(Processor processor) {
        this.processor = processor;
    }

    private RequestBuilder() {
    }

    /**
     * Other overloads fill missing arguments with null; factory(tag, processor) sets no action, so
     * actionId stays 0.
     */
    public static RequestBuilder factory(Object tag, Class<? extends AbstractRequestProcessor> processor, int actionId, Object requestData, Object extraData) {
        return new RequestBuilder(AbstractRequestProcessor.getInstance(processor))
                .tag(tag)
                .action(actionId)
                .data(requestData)
                .extraData(extraData);
    }

    public static RequestBuilder factory(Object tag, Class<? extends AbstractRequestProcessor> processor, int actionId, Object requestData) {
        return factory(tag, processor, actionId, requestData, null);
    }

    public static RequestBuilder factory(Object tag, Class<? extends AbstractRequestProcessor> processor, int actionId) {
        return factory(tag, processor, actionId, null);
    }

    public static RequestBuilder factory(Object tag, Class<? extends AbstractRequestProcessor> processor) {
        return new RequestBuilder(AbstractRequestProcessor.getInstance(processor)).tag(tag);
    }

    public static RequestBuilder factory(Object tag) {
        return new RequestBuilder().tag(tag);
    }

    /**
     * Passes a null tag, so tag() falls back to this builder's own hash code.
     */
    public static RequestBuilder factory(Class<? extends AbstractRequestProcessor> processor, int actionId, Object requestData, Object extraData) {
        return factory(null, processor, actionId, requestData, extraData);
    }

    public static RequestBuilder factory(Class<? extends AbstractRequestProcessor> processor, int actionId, Object requestData) {
        return factory(processor, actionId, requestData, null);
    }

    public static RequestBuilder factory(Class<? extends AbstractRequestProcessor> processor, int actionId) {
        return factory(processor, actionId, null);
    }

    /**
     * Only the object's hash code is kept, as a decimal string, so objects with equal hash codes
     * share a tag. Without an object (the untagged factories) the builder's own hash code is used;
     * getTag() gives it for cancelling.
     */
    private RequestBuilder tag(Object object) {
        this.tag = Integer.toString((object != null ? object : this).hashCode());
        return this;
    }

    public RequestBuilder processor(Class<? extends AbstractRequestProcessor> processor) {
        this.processor = AbstractRequestProcessor.getInstance(processor);
        return this;
    }


    public RequestBuilder action(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public RequestBuilder extraData(Object extraData) {
        this.extraData = extraData;
        return this;
    }

    /**
     * Sets both fields at once; data(Object) leaves any earlier extraData in place.
     */
    public RequestBuilder data(Object requestData, Object extraData) {
        this.requestData = requestData;
        this.extraData = extraData;
        return this;
    }

    public RequestBuilder data(Object requestData) {
        this.requestData = requestData;
        return this;
    }

    public RequestBuilder listener(ResponseListener listener) {
        this.listener = new WeakReference<>(listener);
        return this;
    }

    /**
     * When set, this wins over any ResponseListener in createRequest, whatever order the two were
     * given in.
     */
    public RequestBuilder listener(SimpleResponseListener listener) {
        this.simpleResponseListener = listener;
        return this;
    }

    /**
     * Does nothing when no processor was set. Each call builds a fresh IRequest, so calling it
     * twice submits two requests.
     */
    public RequestBuilder startNet() {
        if (processor != null) {
            processor.processNet(createRequest());
        }
        return this;
    }


    public RequestBuilder startLocal() {
        if (processor != null) {
            processor.processLocal(createRequest());
        }
        return this;
    }

    /**
     * Every factory sets a tag through tag(), so this check only matters for a builder whose tag
     * was never set.
     */
    private IRequest createRequest() {
        if (tag == null) {
            throw new IllegalArgumentException("request tag cannot empty");
        }
        // Adapts the simple listener to a ResponseListener. The adapter reads the field when the
        // callback fires, so the listener set at that moment is the one called. On failure only
        // response.getResultDesc() is passed on.
        return new IRequest(tag, actionId, requestData, extraData, simpleResponseListener != null ?
                new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        if (simpleResponseListener != null) {
                            simpleResponseListener.success(request, response);
                        }
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        if (simpleResponseListener != null) {
                            simpleResponseListener.fail(request, response.getResultDesc());
                        }
                    }
                }
                :
                getListener());
    }

    public String getTag() {
        return tag;
    }

    public int getActionId() {
        return actionId;
    }

    public Processor getProcessor() {
        return processor;
    }

    public Object getRequestData() {
        return requestData;
    }

    public Object getExtraData() {
        return extraData;
    }

    /**
     * Null when no listener was given or when the weakly held one has already been collected.
     */
    private ResponseListener getListener() {
        return listener != null ? listener.get() : null;
    }
}
