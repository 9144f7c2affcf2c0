/*
 * Unchecked exception thrown when an image file chosen for upload cannot be decoded into a bitmap.
 */
package com.talrivik.appsdertom.api.request;

public final class BitmapDecodeException extends RuntimeException {
}
