package com.talrivik.appsdertom.db.model;

public class SearchParams {
    public String humanReadable;
    public String description;
    public long id;
    public long created;
    public String queryString;
    public long cursor = -1L;
    public String title;

    /**
     * Substring match, so any query string containing sortByPrice counts as a price sort.
     */
    public boolean isSortByPrice() {
        return queryString.contains("sortByPrice");
    }
}
