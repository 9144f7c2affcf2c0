package com.talrivik.appsdertom.db.model;

public class SearchParams {
    public String location;
    public String query;
    public long startId;
    public long endId;
    public String sort;
    public long cursor = -1L;
    public String category;

    /**
     * Substring match, so any sort value containing sortByPrice counts as a price sort.
     */
    public boolean isSortByPrice() {
        return sort.contains("sortByPrice");
    }
}
