/*
 * Simple id and value pair, with an optional rating, that submits only its id and displays its
 * value.
 */
package com.framework.template.model.value;

import android.text.TextUtils;

public class AttrValueA implements AttrValue, ShowValue {
    public String id;
    public String value;

    public float rating;

    public AttrValueA() {
    }

    public AttrValueA(String id) {
        this.id = id;
    }

    public AttrValueA(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public AttrValueA(String id, String value, float rating) {
        this.id = id;
        this.value = value;
        this.rating = rating;
    }

    @Override
    public String toJsonStr() {
        // Submits the bare id, not JSON; a null id becomes an empty string.
        return TextUtils.isEmpty(this.id) ? "" : id;
    }

    @Override
    public String showContent() {
        // Falls back to the id when value is empty, then to an empty string, e.g. id "7" with no
        // value shows "7".
        return TextUtils.isEmpty(this.value) ? (TextUtils.isEmpty(this.id) ? "" : this.id) : this.value;
    }
}
