/*
 * Reads server replies shaped as an object with errorCode, msg and data. It sets the inherited
 * errorCode and errorMsg and turns data into the result class through JsonParse. An errorCode of 0
 * means success, and isSuccess reports that for the last parsed reply.
 */
package com.branoro.msmartsdk.access;

import com.branoro.msmartsdk.access.common.JsonParse;
import com.branoro.msmartsdk.common.network.http.HttpResultResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {
    public static final int SUCCESS = 0;
    protected static final String ERROR_CODE = "errorCode";
    protected static final String MSG = "msg";
    protected static final String DATA = "data";

    public JsonResolverB2B(Class<Result> resultClass) {
        super(resultClass);
    }

    @Override
    public Result resolverHttpRespData(String data) throws Exception {
        JSONObject resultJSON = new JSONObject(data);
        Result result;
        // A reply without errorCode is rejected with a JSONException.
        if (resultJSON.has(ERROR_CODE)) {
            errorCode = resultJSON.getInt(ERROR_CODE);
            if (errorCode == SUCCESS) {
                // With a null or Void result class the result is null and data may be absent;
                // otherwise data is required. For example, {"errorCode":0,"data":{...}} parses
                // data, while {"errorCode":0} throws.
                if (mResultClass != null && !mResultClass.equals(Void.class)) {
                    if (!resultJSON.has(DATA)) {
                        throw new JSONException("Server response illegal,result not found");
                    } else {
                        JSONObject resultData = resultJSON.getJSONObject(DATA);
                        result = (Result) JsonParse.parse(resultData, mResultClass, null);
                    }
                } else {
                    result = null;
                }
            } else {
                // On failure msg is required and data is optional. For example,
                // {"errorCode":7,"msg":"x"} sets errorMsg to "x" and returns null.
                if (resultJSON.has(MSG)) {
                    errorMsg = resultJSON.getString(MSG);
                    JSONObject errorData = resultJSON.optJSONObject(DATA);
                    result = (errorData != null && mResultClass != null && !mResultClass.equals(Void.class))
                            ? (Result) JsonParse.parse(errorData, mResultClass, null) : null;
                } else {
                    throw new JSONException("Server response illegal,msg not found");
                }
            }
        } else {
            throw new JSONException("Server response illegal,errorCode not found");
        }

        return result;
    }


    @Override
    public boolean isSuccess() {
        return errorCode==SUCCESS;
    }
}
