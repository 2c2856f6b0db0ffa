// Answers a shake of the phone.
package com.branoro.web.cb;

interface IShakeCallBack {
    void OnFinish();
}
