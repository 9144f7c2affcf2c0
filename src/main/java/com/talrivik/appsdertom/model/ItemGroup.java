/*
 * Plain holder for a named group with an untyped item list.
 */
package com.talrivik.appsdertom.model;

import java.util.List;

public class ItemGroup {
	public String name;
	public List items;
}
