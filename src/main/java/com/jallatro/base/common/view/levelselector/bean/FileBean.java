/*
 * Plain data holder for one selector row: either a directory (FILE_TYPE_DIC) that can be entered
 * or a file (FILE_TYPE_FILE) that can only be selected, plus display and selection flags.
 */
package com.jallatro.base.common.view.levelselector.bean;

import java.util.List;

public class FileBean {
    public static final int FILE_TYPE_DIC = 1;
    public static final int FILE_TYPE_FILE = 2;
    public List<FileBean> childs;
    public String id;
    public String realId;
    public String name;
    public String parentName;
    public int fileType;
    public boolean isSelect;
    public boolean isNotShowIcon;
    public boolean isAll;
    public String childCount;
}
