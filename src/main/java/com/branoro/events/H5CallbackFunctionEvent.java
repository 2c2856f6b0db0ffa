/*
 * Carries a single string, named h5CallbackFunction, that is set at construction and can be
 * replaced later through its setter.
 */
package com.branoro.events;

public class H5CallbackFunctionEvent {
    private String h5CallbackFunction;

    public H5CallbackFunctionEvent(String function) {
        this.h5CallbackFunction = function;
    }

    public String getH5CallbackFunction() {
        return h5CallbackFunction;
    }

    public void setH5CallbackFunction(String h5CallbackFunction) {
        this.h5CallbackFunction = h5CallbackFunction;
    }
}
