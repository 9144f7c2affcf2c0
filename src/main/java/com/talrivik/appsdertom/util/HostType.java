/*
 * The kind of UI host an ErrorReporter serves, which decides how it checks visibility.
 */
package com.talrivik.appsdertom.util;

enum HostType {
	ACTIVITY,
	FRAGMENT
}
