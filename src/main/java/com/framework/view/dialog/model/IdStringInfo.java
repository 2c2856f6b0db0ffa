package com.framework.view.dialog.model;

/**
 * One choice of a list dialog: its id, its name and whether it is checked.
 */
public class IdStringInfo {

    public String id;
    public String name;
    public boolean isChecked;

    public IdStringInfo() {
    }

    public IdStringInfo(String id, String name, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.isChecked = isChecked;
    }
}
