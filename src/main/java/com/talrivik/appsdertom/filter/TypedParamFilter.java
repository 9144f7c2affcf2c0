/*
 * Text filter for a category parameter typed in directly, sent as params[id], with the keyboard
 * type chosen from the parameter type.
 */
package com.talrivik.appsdertom.filter;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;

import com.talrivik.appsdertom.model.CategoryParams;

public class TypedParamFilter extends TextFilter implements ParamSource {
	
	private CategoryParams param;

	public TypedParamFilter(CategoryParams param) {
		this(param, null);
	}
	
	public TypedParamFilter(CategoryParams param, String value) {
		super(param.id, value);
		// Set before any suffix exists, so the label is the title alone.
		setLabel(param.title);
		// CHAR gets a capitalized multi-line text keyboard, NUMERIC a number keyboard; other types
		// keep input type 0.
		switch (param.type) {
		case CHAR:
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		case NUMERIC:
			setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		this.param = param;
	}
	
	@Override
	public CategoryParams getParam() {
		return param;
	}
	
	@Override
	public boolean isEditable() {
		return param.required;
	}

	@Override
	public Pair toPair() {
		return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
				? new Pair<String, String>("params[" + key + "]", value)
						: null;
	}
	
}
