/*
 * Describes a work object with its type, counts of records and standards, and its creation date
 * and creator name. The counts are strings, so numeric use needs parsing.
 */
package com.jallatro.task.module.quality.model;

public class WorkObjectInfo {
    public String workObjectId;
    public String workObjectName;
    public String workObjectType;
    public String workObjectTypeName;
    public String recordCount;
    public String standardCount;
    public String createDate;
    public String createByName;
}
