package com.branoro.msmartsdk.common.network.http;

/**
 * 结果解析类
 * @param <Result> 结果类型
 */
public abstract class HttpResultResolver<Result> {
    /**
     * These fields are protected so subclasses can set them while resolving; this class only reads
     * them back through the getters.
     */
    protected int errorCode;
    protected String errorMsg;
    protected final Class<Result> mResultClass;

    public HttpResultResolver(Class<Result> resultClass) {
        mResultClass = resultClass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 网络请求是否成功
     * @return 结果
     */
    public abstract boolean isSuccess();

    /**
     * 解析网络请求返回结果
     * @param respData 需要解析的数据
     * @return 格式化的结果
     * @throws Exception 异常
     */
    protected abstract Result resolverHttpRespData(String respData) throws Exception;
}
