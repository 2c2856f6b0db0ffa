package com.framework.view.dialog.model;

/**
 * Whether a list dialog takes one choice or several.
 */
public enum SelectTypeEnum {
    SIGNLE,
    MULTIPLE
}
