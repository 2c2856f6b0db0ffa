/*
 * Reads a response envelope with errorCode, msg and data keys. It records errorCode, and on
 * failure also msg, then parses the data object into the result class through JsonParse.
 */
package com.branoro.msmartsdk.b2blibs.common.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：HTTP应答数据Json解析类
 */
public class JsonResolverB2B<Result> extends HttpResultResolver<Result> {
	
	protected static final String ERROR_CODE = "errorCode";
	protected static final String MSG = "msg";
	protected static final String DATA = "data";
	public static final int SUCCESS = 0;
	
	public JsonResolverB2B(Class<Result> resultClass) {
		super(resultClass);
	}
	
	@Override
	public Result resolverHttpRespData(String httpRespData) throws Exception {
		JSONObject respJson = new JSONObject(httpRespData);
		if (!respJson.has(ERROR_CODE)) {
			throw new JSONException("Server response illegal,errorCode not found");
		}
		errorCode = respJson.getInt(ERROR_CODE);
		Result result = null;
		// On success, data is required unless the result class is null or Void, and those two
		// cases give a null result.
		if(errorCode == SUCCESS){
			if(mResultClass!=null && !mResultClass.equals(Void.class)){
				if (!respJson.has(DATA)) {
					throw new JSONException("Server response illegal,result not found");
				}
				JSONObject jsonResult = respJson.getJSONObject(DATA);
				
				result = JsonParse.parse(jsonResult, mResultClass, null);
			}
		}else{
			// On failure, msg is required, while data is optional and is parsed only if present.
			if(!respJson.has(MSG)){
				throw new JSONException("Server response illegal,msg not found");
			}
			errorMsg = respJson.getString(MSG);
			if (respJson.has(DATA) && mResultClass != null && !mResultClass.equals(Void.class)) {
				JSONObject jsonResult = respJson.getJSONObject(DATA);
				result = JsonParse.parse(jsonResult, mResultClass, null);
			}
		}
		return result;
	}

	@Override
	public boolean isSuccess() {
		// Reflects the errorCode stored by the last resolverHttpRespData call; before any call it
		// is 0, so this reports success.
		return errorCode == SUCCESS;
	}

}
