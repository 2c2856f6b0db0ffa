package com.framework.download;

import com.framework.download.request.DownloadRequest;

import java.io.IOException;
import java.io.InputStream;

/**
 * http客户端接口
 */
public interface HttpClient extends Cloneable {

    /**
     * 打开并连接到指定的资源,发送请求
     *
     * @param request 下载请求
     * @throws IOException e
     */
    void connect(DownloadRequest request) throws IOException;

    /**
     * 关闭/断开资源
     */
    void close();

    /**
     * 状态码
     *
     * @return 如 403,404,503,405等
     * @throws IOException e
     */
    int getResponseCode() throws IOException;

    /**
     * http 表头信息
     *
     * @return 头信息
     */
    String getResponseHeader(String key);

    /**
     * @return 返回资源内容
     * @throws IOException e
     */
    InputStream getInputStream() throws IOException;

    /**
     * 获取资源的内容长度大小
     *
     * @return 内容长度大小, 或者 -1 如果内容长度大小未知(未知可能是因为read函数继续从资源读取数据直到遇到eof(end-of-file上面)
     * ,为了确定文件大小,例如,在一个Http服务端,chunked编码情况下,一个文件下载不会响应content-length Header)
     */
    long getContentLength();

    /**
     * 复制一个客户端实例
     */
    HttpClient clone();
}
