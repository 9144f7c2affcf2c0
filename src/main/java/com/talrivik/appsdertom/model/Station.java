/*
 * Models a location identified by id, with equality and hashing on id alone, plus static helpers
 * over lists of stations for display names, position by id, and metro name lookup in JSON text.
 */
package com.talrivik.appsdertom.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Station {
    public String id;
    public String name;
    
    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 31.
        int h = id == null ? 0 : id.hashCode();
        return 31 + h;
    }

    @Override
    public boolean equals(Object obj) {
        boolean r;
        if (this == obj) r = true;
        else if (obj == null) r = false;
        else if (getClass() != obj.getClass()) r = false;
        else {
            Station other = (Station) obj;
            // Two stations whose ids are both null count as equal.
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
		return "Location[" + id +" "+ name+"]";
	}	
	
	/**
	 * Every list element must be a Station, or the cast throws ClassCastException.
	 */
	public static CharSequence[] getNames(List list) {
		String[] names = new String[list.size()];
        for (int i = 0; i < names.length; ++i) {            
            names[i] = ((Station) list.get(i)).name;
        }
        return names;
	}
    
    public static int indexOf(List list, String id) {
        int r = -1;
        // Returns the first matching position, so duplicate ids resolve to the lowest index; an
        // empty id or no match gives -1.
        if (!TextUtils.isEmpty(id)) {
	        for (int i = 0; i < list.size(); ++i) {            
	            if (((Station) list.get(i)).id.equals(id)) { r = i; break; }
	        }
        }
        return r;
    }
	
    public static String lookupMetroName(String stations, String stationId) {
        String r = null;
        if (!TextUtils.isEmpty(stations) && !TextUtils.isEmpty(stationId)) {
            try {
                // Expects a top-level metro object keyed by station id; for example
                // {"metro":{"12":{"name":"X"}}} with id 12 gives X, while any missing key is
                // logged and null returned.
                JSONObject jstation = new JSONObject(stations)
                        .getJSONObject("metro").getJSONObject(stationId);
                r = jstation.getString("name");
            } catch (JSONException ex) {
                Log.e("Metro", "couldn't find " + stationId + "into " + stations, ex);
            }
        }
        return r;
    }
	
}
