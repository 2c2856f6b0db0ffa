/*
 * Multi-selection held as two separate lists: ids are submitted as a JSON array of strings, and
 * names are displayed joined by full-width commas.
 */
package com.framework.template.model.value;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 模板类型：D
 */

public class AttrValueD implements AttrValue, ShowValue {
    public ArrayList<String> ids;
    public ArrayList<String> names;

    public AttrValueD() {
    }

    public AttrValueD(ArrayList<String> ids) {
        this.ids = ids;
    }
    public AttrValueD(String id) {
        this.ids = new ArrayList<>();
        this.ids.add(id);
    }
    /**
     * A null or empty array leaves ids null, which toJsonStr turns into an empty string.
     */
    public AttrValueD(String[] ids) {
        if (ids != null && ids.length > 0) {
            this.ids = new ArrayList<>();
            for (String id : ids) {
                this.ids.add(id);
            }
        }
    }

    @Override
    public String toJsonStr() {
        // Empty or null ids submit an empty string, not an empty JSON array.
        if (this.ids != null && this.ids.size() > 0) {
            JSONArray jarr = new JSONArray();
            for (String str : this.ids) {
                jarr.put(str);
            }
            return jarr.toString();
        }
        return "";
    }

    @Override
    public String showContent() {
        String str = "";
        // Each name is followed by a full-width comma and the last comma is then cut off, e.g.
        // names A and B give "A，B".
        if (this.names != null && this.names.size() > 0) {
            for (String name : this.names) {
                str += (name + "，");
            }
            if (str.length() > 0) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }
}
