package com.jallatro.base.common.model;

/**
 * A photo in the picker's grid: its file path and whether it is chosen.
 */
public class SelectImgVo {
    public String path;
    public boolean isSelect;
}
