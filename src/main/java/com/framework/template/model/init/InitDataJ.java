/*
 * Holds message strings and a list of evaluation options built from InitDataA.
 */
package com.framework.template.model.init;

import java.util.ArrayList;

public class InitDataJ implements InitData {
    public ArrayList<String> messages;
    public ArrayList<InitDataA> evaluates;
}
