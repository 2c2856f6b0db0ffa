/*
 * Holds the result code and description shared by response models, filled from JSON by Gson. The
 * code is stored as a string and parsed to an int only on demand.
 */
package com.framework.lib.net.model;

import com.google.gson.annotations.SerializedName;

public abstract class AbstractIResponse<T> implements IResponseInterface<T> {
    @SerializedName("code")
    protected String resultCode;
    /**
     * Gson fills this from either a message key or a msg key.
     */
    @SerializedName(value = "message", alternate = {"msg"})
    protected String resultDesc;


    @Override
    public String getStringResultCode() {
        return resultCode;
    }


    /**
     * Yields -1 when the code is null or not numeric, the same value as ACTION_FAIL; e.g. "200"
     * gives 200 but "ok" gives -1.
     */
    public int getResultCode() {
        int code = -1;
        try {
            code = Integer.valueOf(resultCode);
        } catch (NumberFormatException e) {
        }
        return code;
    }


    public void setResultCode(String sCode) {
        this.resultCode = sCode;
    }

    public void setResultCode(int iCode) {
        this.resultCode = String.valueOf(iCode);
    }

    @Override
    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }


    @Override
    public T getResultData() {
        return (T) this;
    }


}
