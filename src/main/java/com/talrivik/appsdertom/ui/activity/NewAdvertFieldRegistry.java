/*
 * Single shared holder of the new-advert form's fields, kept as filter objects in display order.
 * init builds a fresh list from string resources and the saved location preferences. The listeners
 * in this package then insert and remove entries in that shared list as the user picks categories
 * and values, and resetFields detaches each field's view. The subcategory and metro fields are
 * created here but left out of the list by init.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.filter.BooleanFilter;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.MetroFilter;
import com.talrivik.appsdertom.filter.RegionFilter;
import com.talrivik.appsdertom.filter.TextFilter;
import com.talrivik.appsdertom.filter.ToggleFilter;
import com.talrivik.appsdertom.util.LocationPreferences;

import java.util.LinkedList;
import java.util.List;

class NewAdvertFieldRegistry
{
	/**
	 * Lazily created single instance, built on first getInstance call.
	 */
	private static NewAdvertFieldRegistry instance;
	
	/**
	 * Fields in display order, null until init runs. Listeners depend on positions here, for
	 * example the subcategory goes in at index 1 and the title directly before the description.
	 */
	List<BaseFilter> fields;
	/**
	 * The current category's param fields; null until they arrive, and again after init.
	 */
	LinkedList<BaseFilter> pendingFields;
	
	/**
	 * Top-level category picker, first in the list after init.
	 */
	RegionFilter parentCategoryField;
	
	/**
	 * Subcategory picker, configured by init but kept out of the list until the subcategory change
	 * listener inserts it at index 1.
	 */
	RegionFilter categoryField;
	
	TextFilter titleField;
	TextFilter descriptionField;
	TextFilter nameField;
	TextFilter emailField;
	TextFilter phoneField;
	TextFilter priceField;
	
	/**
	 * City selector, prefilled by init from the saved location when one is stored and not marked
	 * parent-only.
	 */
	ToggleFilter locationField;
	
	/**
	 * Metro station picker, never added to the list by init. The metro change listener clears and
	 * reloads it when the location value changes.
	 */
	MetroFilter metroField;
	
	/**
	 * Private, so other classes reach it only through the fields list.
	 */
	private BooleanFilter phoneOnlyField;
	
	private NewAdvertFieldRegistry ()
	{
	}
	
	/**
	 * The outer null check skips locking once the instance exists. The inner check, under the
	 * class lock, stops two threads that both saw null from creating two instances.
	 */
	public static NewAdvertFieldRegistry getInstance ()
	{
		if (instance == null)
		{
			synchronized (NewAdvertFieldRegistry.class) 
			{
		        if (instance == null)
		        {
		        	instance = new NewAdvertFieldRegistry ();
		        }
		    }
		}
		
		return instance;
	}
	
	/**
	 * Replaces every field with a new object and a new list, so a repeated call drops earlier
	 * values and list changes. It must run before getFields, resetFields or any listener here
	 * reads the fields, since they are null until then.
	 */
	public void init (Context context)
	{
		fields = new LinkedList();
		pendingFields = null;
		
		parentCategoryField = new RegionFilter ("parentCategoryId", null);
		parentCategoryField.setLabel (context.getString (R.string.category));
		parentCategoryField.setHint (context.getString (R.string.not_chosen));
		fields.add (parentCategoryField);
		
		categoryField = new RegionFilter ("categoryId", null);
		categoryField.setLabel (context.getString (R.string.subcategory));
		categoryField.setHint (context.getString (R.string.not_chosen));
		
		titleField = new TextFilter ("title", null, true);
		titleField.setLabel (context.getString (R.string.name));
		// Sentence capitalisation with multi-line input, the same input type used for the
		// description.
		titleField.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		fields.add (titleField);
		
		descriptionField = new TextFilter ("description", null, true);
		descriptionField.setLabel (context.getString (R.string.description));
		descriptionField.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		fields.add (descriptionField);
		
		// Numeric keyboard whose IME action is Done. The unit string comes from the currency
		// postfix resource.
		priceField = new TextFilter ("price", null, true);
		priceField.setLabel (context.getString (R.string.price));
		priceField.setUnit (context.getString (R.string.currency_postfix));
		priceField.setInputType (InputType.TYPE_CLASS_NUMBER);
		priceField.setImeOptions (EditorInfo.IME_ACTION_DONE);
		fields.add (priceField);
		

		locationField = new ToggleFilter ("locationId", null);
		locationField.setLabel (context.getString (R.string.city));
		locationField.setHint (context.getString (R.string.not_chosen));

		// All four preference values are read up front, but the location is applied only when a
		// location id exists and the preferences do not report parent-only. Otherwise the field
		// stays empty and shows the not-chosen hint.
		String locationId = LocationPreferences.getLocationId (context);
		String parentLocationId = LocationPreferences.getParentLocationId (context);
		String parentLocationName = LocationPreferences.getParentLocationName (context);
		boolean metroLocation = LocationPreferences.hasMetro (context);

		if (!TextUtils.isEmpty (locationId) && !LocationPreferences.isParentLocationOnly (context))
		{
			String locationName = LocationPreferences.getLocationName (context);
			locationField.applyValue (parentLocationId, parentLocationName, locationId, locationName, metroLocation);
		}

		fields.add (locationField);
		
		// Created with all values null and not added to fields, unlike the fields around it.
		metroField = new MetroFilter("metroId", null, null, null);
		metroField.setLabel (context.getString (R.string.metro));
		metroField.setHint (context.getString (R.string.not_chosen));
		
		
		nameField = new TextFilter ("name", null, true);
		nameField.setLabel (context.getString (R.string.your_name));
		nameField.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		fields.add (nameField);
		
		emailField = new TextFilter ("email", null, true);
		emailField.setLabel (context.getString (R.string.your_email));
		emailField.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		fields.add (emailField);
		
		// Boolean field defaulting to false, placed directly before the phone field in the list.
		phoneOnlyField = new BooleanFilter("phoneOnly", false);
		phoneOnlyField.setLabel (context.getString (R.string.phone_only_message));
		fields.add (phoneOnlyField);
		
		phoneField = new TextFilter ("phone", null, true);
		phoneField.setLabel (context.getString (R.string.phone));
		phoneField.setInputType (InputType.TYPE_CLASS_PHONE);
		phoneField.setImeOptions (EditorInfo.IME_ACTION_DONE);
		fields.add (phoneField);
		
	}
	
	/**
	 * Returns the list itself rather than a copy, so callers' changes alter the registry.
	 */
	public List<BaseFilter> getFields ()
	{
		return fields;
	}
	
	/**
	 * Detaches each field's view but keeps the field objects, their order and the list.
	 */
	public void resetFields ()
	{
		for (BaseFilter filter: fields)
		{
			filter.detachView ();
		}
	}
	
}
