/*
 * Models one node of a location tree: a parent link, an id, a map of names, and flags for children
 * and metro stations. Two static helpers parse a JSON text of the form {"locations": {"<id>":
 * {...}}}. Each reads one field of the entry for a given id and turns any parse error into a null
 * result. Both parse the whole text again on every call.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * equals and hashCode use id only, so parent, names and the flags play no part.
 */
public class LocationNode {
    public LocationNode parent;
    public String id;
    public Map names;
    public boolean hasChildren;
    public boolean hasMetro;
    
    public String getName() {
        // Reads the entry under Integer key 1, and fails if names is null.
        return (String) names.get(1);
    }

    @Override
    public int hashCode() {
        int h = id == null ? 0 : id.hashCode();
        // Matches equals: every null id hashes to 31.
        return 31 + h;
    }

    @Override
    public boolean equals(Object obj) {
        boolean r;
        // The exact class must match, so an instance of a subclass never equals a LocationNode
        // with the same id.
        if (this == obj) r = true;
        else if (obj == null) r = false;
        else if (getClass() != obj.getClass()) r = false;
        else {
            LocationNode other = (LocationNode) obj;
            if (id == null) {
                if (other.id != null) r = false;
                else r = true;
            } else if (!id.equals(other.id)) r = false;
            else r = true;
        }
        return r;
    }

	@Override
	public String toString() {
		return "Location[" + id + ", " + names.get(1)+"]";
	}	
	
	/**
	 * Reads locations.<locationId>.name from a JSON string. Returns null on empty input or a
	 * missing key, and logs the miss.
	 */
	public static String lookupName(String locations, String locationId) {
        String r = null;
        if (!TextUtils.isEmpty(locations) && !TextUtils.isEmpty(locationId)) {
            try {
                // Example: with {"locations":{"5":{"name":"X"}}} and id "5" this finds the entry;
                // with id "6" the second getJSONObject throws, and the catch below returns null.
                JSONObject jlocation = new JSONObject(locations)
                        .getJSONObject("locations").getJSONObject(locationId);
                // getString turns a non-string name, such as a number, into its text rather than
                // failing.
                r = jlocation.getString("name");
            } catch (JSONException ex) {
                Log.e("Location", "couldn't find " + locationId + "into " + locations, ex);
            }
        }
        return r;
    }
	
	
	/**
	 * Same lookup as lookupName, but reads parentId and returns null in the same cases.
	 */
	public static String lookupParentId(String locations, String locationId) {
        String r = null;
        if (!TextUtils.isEmpty(locations) && !TextUtils.isEmpty(locationId)) {
            try {
                JSONObject jlocation = new JSONObject(locations)
                        .getJSONObject("locations").getJSONObject(locationId);
                // An entry without parentId throws here, so the result is null and an error is
                // logged.
                r = jlocation.getString("parentId");
            } catch (JSONException ex) {
                Log.e("Location", "couldn't find " + locationId + "into " + locations, ex);
            }
        }
        return r;
    }	
}
