/*
 * Initialization data holding a url, a name and a value.
 */
package com.framework.template.model.init;

public class InitDataD implements InitData {
    public String url;
    public String name;
    public String value;
}
