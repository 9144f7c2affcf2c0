package com.talrivik.appsdertom.model;

abstract class KeyedItem {
    public String paramId;
    public String valueId;

    /**
     * This item's paramId and valueId must be non-null, or the comparison throws.
     */
    public boolean matches(String paramId, String valueId) {
        return this.paramId.equals(paramId) && this.valueId.equals(valueId);
    }
}
