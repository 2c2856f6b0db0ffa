// Answers speech recognition: partial results, an error or the end.
package com.branoro.web.cb;

interface IFlyTekCallBack {
    void getResult(String resultBuffer);
    void onError(String message);
    void onComplete();
}
