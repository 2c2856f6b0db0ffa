/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi; no registry serves it, and its map engine is
 * native): the place names suggested for a keyword.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {
    private final List<Object> suggestions;

    SuggestionResult(ERRORNO error, List<Object> suggestions) {
        super(error);
        this.suggestions = suggestions;
    }

    public List<Object> getAllSuggestions() {
        return suggestions;
    }
}
