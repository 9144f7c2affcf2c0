/*
 * Empty final class that declares no fields or methods.
 */
package com.talrivik.appsdertom.api;

public final class ApiConfig {
}
