package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.CategoryInfo;

import java.util.List;

/**
 * Answer of app/widgets: the catalogue, by category.
 */
public class GetWidgets {

    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        return categories;
    }
}
