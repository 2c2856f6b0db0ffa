/*
 * Single-choice data: the option list, plus the id, value and default flag of one entry.
 */
package com.framework.template.model.init;

import java.util.ArrayList;

/**
 * 单选数据
 */

public class InitDataN implements InitData{
    public ArrayList<InitDataA> options;

    public String id;
    public String value;
    public boolean isDefault;
}
