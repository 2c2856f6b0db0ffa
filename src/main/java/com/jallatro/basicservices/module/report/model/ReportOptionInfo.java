/*
 * A named report option group with its request param and its choices. The constructor creates
 * optList empty.
 */
package com.jallatro.basicservices.module.report.model;

import java.util.ArrayList;
import java.util.List;

public class ReportOptionInfo {
    public String name;
    public String param;
    public List<OptionInfo> optList;
    public ReportOptionInfo(){
        optList = new ArrayList<>();
    }
}
