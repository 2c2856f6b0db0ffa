package com.branoro.web.toolbar;

/**
 * A button a page puts in its screen's tool bar: an icon (a URL, or a path inside the module) or
 * else a name.
 */
public class H5ToolBarItem {

    private String icon;
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }
}
