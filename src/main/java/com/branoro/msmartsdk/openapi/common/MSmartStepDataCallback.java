package com.branoro.msmartsdk.openapi.common;

import android.os.Bundle;

/**
 * 分步骤执行的异步回调（配网、升级等），每进入一步回调一次 onStepChanged
 *
 * @param <T> 数据类型
 */
public interface MSmartStepDataCallback<T> extends MSmartDataCallback<T> {

    void onStepChanged(int totalStep, int currentStep, Bundle extraData);
}
