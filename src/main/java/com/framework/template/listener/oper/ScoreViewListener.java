/*
 * Extends the base view contract with an activity-result callback that delivers score data to the
 * scoring view.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.value.AttrValue;

/**
 * 评分（材料）监听
 */
public interface ScoreViewListener extends BaseActOperViewListener {
    void callBackScoreFromActResult(int requestCode, AttrValue selectInitData);
}
