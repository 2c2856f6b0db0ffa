/*
 * Pairs a report param name with a chosen value.
 */
package com.jallatro.basicservices.module.report.model;

public class ReportQueryInfo {
    public String param;
    public String value;
}
