package com.talrivik.appsdertom.model;

/**
 * toString prints a null id or v as the text null.
 */
public class ItemParam {
    public String id;
    public String v;			
			
	
	@Override
	public String toString() {
		return "ItemParam[id="+id+", v=" + v + "]";
	}	
}
