/*
 * Option entry with an id, a display value and a default-selected flag; the constructors let the
 * id alone, or the id and value, be set up front.
 */
package com.framework.template.model.init;

/**
 * 选项数据
 */

public class InitDataA implements InitData {
    public String id;

    public String value;
    public boolean isDefault;

    public InitDataA() {
    }

    public InitDataA(String id) {
        this.id = id;
    }

    public InitDataA(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
