/*
 * Turns a JSON HTTP response body into a typed result. resolverHttpRespData reads errorCode first.
 * On success it converts the result object into the configured class through JsonParse; on failure
 * it records the msg text and passes any result object back unconverted. The code and the message
 * are stored in inherited fields, so isSuccess reflects only the most recently parsed response and
 * must be called after parsing.
 */
package com.branoro.msmartsdk.access.cloud;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class function description:http请求响应结果的json解析类
 */
public class JsonResolver<Result> extends HttpResultResolver<Result> {


    public JsonResolver(Class<Result> resultClass) {
        super(resultClass);
    }


    @Override
    public Result resolverHttpRespData(String httpRespData) throws Exception {
        JSONObject json = new JSONObject(httpRespData);

        // A missing errorCode fails the whole parse, and getInt also throws if the value is not
        // numeric.
        if (!json.has(ERROR_CODE)) {
            throw new JSONException("Server response illegal,errorCode not found");
        }
        errorCode = json.getInt(ERROR_CODE);


        Result result;
        if (errorCode == SUCCESS) {

            // A null or Void result class means no payload is wanted, so result is not required:
            // {"errorCode":0} yields null.
            if (mResultClass == null || mResultClass.equals(Void.class)) {
                result = null;
            } else {
                if (!json.has(RESULT)) {
                    throw new JSONException("Server response illegal,result not found");
                }

                JSONObject object = json.getJSONObject(RESULT);
                result = (Result) JsonParse.parse(object, mResultClass, null);

            }

        } else {

            if (!json.has(MSG)) {
                throw new JSONException("Server response illegal,msg not found");
            }

            errorMsg = json.getString(MSG);

            if (json.has(RESULT)) {
                // On failure the result object is returned as the raw JSONObject through an
                // unchecked cast, without conversion to the result class.
                result = (Result) json.getJSONObject(RESULT);
            } else {
                result = null;
            }

        }

        return result;
    }

    @Override
    public boolean isSuccess() {
        // Reads the errorCode stored by the last resolverHttpRespData call.
        return errorCode == SUCCESS;
    }

    protected final static String MSG = "msg";

    protected final static String ERROR_CODE = "errorCode";

    protected final static String RESULT = "result";

    public final static int SUCCESS = 0;
}
