/*
 * Typed response model that adds a data payload, the raw OkHttp Response, a Throwable and progress
 * info to the shared code and description. Both failure setters derive the description from the
 * cause. setResponse sorts an HTTP reply into one of the Http*Exception types, and setThrowable
 * maps common network, SSL and parse exceptions to fixed messages, falling back to the exception's
 * own message. copy takes the code, description and data from any IResponseInterface.
 */
package com.framework.lib.net.model;

import android.net.ParseException;

import com.framework.lib.net.exception.HttpAuthorizationFailException;
import com.framework.lib.net.exception.HttpBusyServiceException;
import com.framework.lib.net.exception.HttpNoResponseException;
import com.framework.lib.net.exception.HttpRequestFailException;
import com.framework.lib.net.progress.ProgressInfo;
import okhttp3.Response;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class IResponse<T> extends AbstractIResponse {

    /**
     * Gson fills this from the data key of the JSON body.
     */
    @SerializedName("data")
    private T resultData;

    private Object netOriginalData;

    private Response response;

    private Throwable throwable;

    private ProgressInfo progressInfo;


    public IResponse() {

    }

    public IResponse(Response response) {
        this.response = response;
    }

    public IResponse(ProgressInfo progressInfo) {
        this.progressInfo = progressInfo;
    }

    /**
     * Goes through setThrowable so the description is derived as well; the argument must not be
     * null.
     */
    public IResponse(Throwable throwable) {
        setThrowable(throwable);
    }


    @Override
    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        // Checks run in a fixed order: missing reply or body first, then 401 or 403, then the 400
        // to 599 range, then any other unsuccessful code. For example, 403 gives an authorization
        // failure, 404 a busy-service failure, and 302 a generic request failure.
        if (response == null || response.body() == null) {
            throwable = new HttpNoResponseException("服务器无数据返回");
        } else if (!response.isSuccessful()) {
            if (401 == response.code() || 403 == response.code()) {
                throwable = new HttpAuthorizationFailException("授权失败");
            } else {
                if (400 <= response.code() && response.code() < 600) {
                    throwable = new HttpBusyServiceException("服务忙，请稍后再试");
                } else {
                    throwable = new HttpRequestFailException("网络请求失败，请稍后再试");
                }
            }
        } else {
            // Only a successful reply is stored, and the description is left untouched; on every
            // failure branch the response field keeps its earlier value.
            this.response = response;
            return;
        }

        // Every failure branch reaches this line, so the description always matches the chosen
        // exception's message.
        this.resultDesc = throwable.getMessage();
    }

    public Throwable getThrowable() {
        return throwable;
    }


    /**
     * Rewrites only the description, never resultCode; a null argument reaches the last branch and
     * throws NullPointerException.
     */
    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;

        // The instanceof checks run in order, so an exception matching several types gets the
        // message of the first one it matches.
        if (throwable instanceof SocketTimeoutException || throwable instanceof ConnectTimeoutException) {

            resultDesc = "网络请求超时";
        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            resultDesc = "客户端无有效网络连接";
        } else if (throwable instanceof NoRouteToHostException) {
            resultDesc = "网络请求失败，无法连接服务器";
        } else if (throwable instanceof SSLHandshakeException) {
            resultDesc = "证书验证失败";
        } else if (throwable instanceof JsonParseException
                || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            resultDesc = "数据解析失败";
        } else {
            resultDesc = throwable.getMessage();
        }
    }

    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    public void setProgressInfo(ProgressInfo progressInfo) {
        this.progressInfo = progressInfo;
    }

    public Object getNetOriginalData() {
        return netOriginalData;
    }

    public void setNetOriginalData(Object netOriginalData) {
        this.netOriginalData = netOriginalData;
    }


    /**
     * When ir is an AbstractIResponse that does not override getResultData, the data copied is ir
     * itself.
     */
    public void copy(IResponseInterface ir) {
        this.resultCode = ir.getStringResultCode();
        this.resultDesc = ir.getResultDesc();
        this.resultData = (T) ir.getResultData();
    }


    /**
     * netOriginalData is left out of this text.
     */
    @Override
    public String toString() {
        return "IResponse{" +
                "resultCode=" + resultCode +
                ", resultDesc='" + resultDesc + '\'' +
                ", resultData=" + resultData +
                ", response=" + response +
                ", throwable=" + throwable +
                ", progressInfo=" + progressInfo +
                '}';
    }
}
