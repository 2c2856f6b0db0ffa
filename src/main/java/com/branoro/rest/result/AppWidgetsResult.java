package com.branoro.rest.result;

import com.branoro.map.sdk.model.CategoryInfo;
import java.util.List;

/**
 * The app platform's widgets (app/widgets): categories of modules.
 */
public class AppWidgetsResult {

    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryInfo> categories) {
        this.categories = categories;
    }
}
