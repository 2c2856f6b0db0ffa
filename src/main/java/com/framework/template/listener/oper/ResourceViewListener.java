/*
 * Extends the base contract with a callback that carries time data selected on another page and
 * returned as an activity result.
 */
package com.framework.template.listener.oper;

import com.framework.template.model.value.AttrValue;

/**有的页面可能点击保存数据，到某个页面选择数据回来再点击保存按钮提交最终表单数据。
 * 所以此接口回调的是选择返回的数据
 */
public interface ResourceViewListener extends BaseActOperViewListener {
    void callBackTimeFromActivityResult(int requestCode, AttrValue selectInitData);

}
