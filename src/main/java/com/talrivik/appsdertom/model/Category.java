/*
 * Category model with static helpers over category lists: filtering by parent, building a names
 * array and finding by id, plus reading one name out of a JSON string. Equality and hashing use
 * only id, so name, flags and the other fields do not affect it.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of a category element
 */
public class Category {

    /**
     * Unique identifier of this category
     */
    public String id;

    /**
     * Id of the parent category
     */
    public String parentId;

    /**
     * Title of this category
     */
    public String name;

    public Toggle flags;

    public Options options;

    public ParamGroup paramGroup;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For a null id the hash is 31 (31 × 1 + 0), the same for every category without an id.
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
        Category other = (Category) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Category[" + id + "," + name + "]";
    }

    public static String nameFromJson(String json, String id) {
        String result = null;
        try {
            // Expects an object with a categories member keyed by id, each entry holding a name. A
            // missing level throws JSONException, which is logged and leaves null as the result.
            JSONObject categories = new JSONObject(json).getJSONObject("categories");
            JSONObject category = categories.getJSONObject(id);
            result = category.getString("name"); 
        } catch (JSONException e) {
            Log.e("Category", "couldn't find " + id + "into " + json, e);
        }

        return result;
    }

    public static List<Category> filterByParent(List<Category> src, String parentId) {
        List<Category> filtered = new ArrayList<>();
        for (Category cat : src) {
            // TextUtils.equals treats two nulls as equal, so a null parentId selects the
            // categories whose own parentId is null.
            if (TextUtils.equals(parentId, cat.parentId)) {
                filtered.add(cat);
            }
        }
        return filtered;
    }

    public static CharSequence[] namesArray(List<Category> src) {
        String[] list = new String[src.size()];
        for (int i = 0; i < src.size(); i++) {
            // The array keeps the list's order, so index i of the names matches index i of src.
            list[i] = src.get(i).name;
        }
        return list;
    }

    public static int indexOfId(List<Category> src, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < src.size(); i++) {
                // Unlike findById, this calls equals on each category's id, so a category with a
                // null id ahead of the match throws. A null or empty id returns -1 without
                // scanning.
                if (src.get(i).id.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static Category findById(List<Category> src, String id) {
        if (!TextUtils.isEmpty(id)) {
            for (Category cat : src) {
                if (id.equals(cat.id)) {
                    return cat;
                }
            }
        }
        return null;
    }
}
