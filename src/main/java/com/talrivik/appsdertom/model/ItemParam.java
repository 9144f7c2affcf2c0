package com.talrivik.appsdertom.model;

/**
 * toString prints a null id or value as the text null.
 */
public class ItemParam {
    public String id;
    public String value;			
			
	
	@Override
	public String toString() {
		return "ItemParam[id="+id+", value=" + value + "]";
	}	
}
