/*
 * One key/value choice, with a flag recording whether it is selected.
 */
package com.jallatro.basicservices.module.report.model;

public class OptionInfo {
    public String key;
    public String value;
    public boolean isSelect;
}
