/*
 * Parameter of a category, with static lookups over a list of ParamValue entries by id: its index,
 * its label, the value itself, and the array of all labels. Equality and hashing use id only, and
 * getCachedKey builds a key string from the id once.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A category parameter with its possible values
 */
public class CategoryParams {
    public String id;

    public String title;

    public ParamType type;

    public boolean required;

    public List<ParamValue> values;

    private String cachedKey;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CategoryParams other = (CategoryParams) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CategoryParams[" + id + "," + type + "," + title + "]";
    }

    public String getCachedKey() {
        if (cachedKey == null) {
            // For id "17" this yields "params[17]". The string is built on the first call and then
            // reused, so a later change to id is not reflected.
            cachedKey = String.format("params[%s]", id);
        }
        return cachedKey;
    }

    public static int indexOfValue(List<ParamValue> values, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < values.size(); i++) {
                // Each value's id must be non-null, because equals is called on it. A null or
                // empty id argument returns -1 without touching the list.
                if (values.get(i).id.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static CharSequence[] valueNames(List<ParamValue> values) {
        CharSequence[] list = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // Labels keep the list order, so the position of a chosen label is also its index into
            // values.
            list[i] = values.get(i).label;
        }
        return list;
    }

    public static String nameOfValue(List<ParamValue> values, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (ParamValue val : values) {
                // nameOfValue and findValueById scan the same way and return null when no id
                // matches or the id is empty.
                if (val.id.equals(id)) {
                    return val.label;
                }
            }
        }
        return null;
    }

    public static ParamValue findValueById(List<ParamValue> values, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (ParamValue val : values) {
                if (val.id.equals(id)) {
                    return val;
                }
            }
        }
        return null;
    }
}
