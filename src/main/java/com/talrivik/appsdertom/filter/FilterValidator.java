package com.talrivik.appsdertom.filter;

/**
 * With no validator set, BaseFilter accepts every value.
 */
public interface FilterValidator {
	
	/**
	 *  Returns true if the new value must be rejected.
	 */
    boolean validate(final BaseFilter filter, final String newValue);
}
