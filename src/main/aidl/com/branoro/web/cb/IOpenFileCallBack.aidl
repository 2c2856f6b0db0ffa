// Answers a file download to open: its type, local path and name, or the end.
package com.branoro.web.cb;

interface IOpenFileCallBack {
    void OnFinish();
    void callBack(String type, String path, String fileName, String url);
}
