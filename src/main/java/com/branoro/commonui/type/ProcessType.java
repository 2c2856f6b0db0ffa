package com.branoro.commonui.type;

/** The app's processes: the main one, the one that shows H5 pages, and any other. */
public enum ProcessType {
    MAIN, WEB, OTHER
}
