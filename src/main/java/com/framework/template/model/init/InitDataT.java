/*
 * Serializable link data: a code, its params and an href.
 */
package com.framework.template.model.init;

import java.io.Serializable;

public class InitDataT implements InitData,Serializable {
    public String code;
    public String params;
    public String href;
}
