/*
 * Serializable style flag telling whether text is bold.
 */
package com.framework.template.model.init;

import java.io.Serializable;

public class InitDataU implements InitData,Serializable {
    public boolean isBold;
}
