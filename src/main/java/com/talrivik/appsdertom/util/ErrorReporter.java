/*
 * Turns exceptions into log entries and, when the host counts as visible, toasts for the user.
 * handleError sorts them into connection failures, timeouts, other IO errors, ApiExceptions with a
 * server message, and everything else; reportError is handleError with notification on. The
 * context is held weakly, so once the host is gone handleError returns without logging. The
 * last-toast times are static, so the 3500 ms limit on network and timeout toasts applies across
 * all instances.
 */
package com.talrivik.appsdertom.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.error.ApiException;
import com.talrivik.appsdertom.model.ServerError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * This class is responsible for the way application deals with errors. 
 * 
 */
public final class ErrorReporter {
	
	private static final String logTag = ErrorReporter.class.getSimpleName();
	
	/**
	 * Weak so this reporter does not keep the host context alive; handleError checks it first and
	 * returns early once it is cleared.
	 */
	private WeakReference contextRef;
	private HostType hostType;
	
	private WeakReference fragmentRef;
	
	private Toast toast;
	
	/**
	 * Times in milliseconds of the last network-unavailable and server-timeout toasts. They are
	 * static and shared by every reporter.
	 */
	private static long lastNetworkToastTime;
	private static long lastServerToastTime;
		
	/**
	 * This is the only way to create a reporter here, so hostType is ACTIVITY and isHostVisible
	 * reports visible.
	 */
	public static ErrorReporter forActivity(Context context) {
		return new ErrorReporter(HostType.ACTIVITY, context);
	}
	
	private ErrorReporter(HostType type, Context context) {
		this.hostType = type;
		contextRef = new WeakReference(context);
	}
	
	public void reportError(Exception exception) {
		handleError(exception, true);
	}
	
	public void handleError(Exception exception, boolean shouldNotifyUser) {
		Context context = (Context) contextRef.get();
		if (context == null) return;
		long now;
		
		if (exception instanceof IOException) {
			if (exception instanceof UnknownHostException
				|| exception instanceof HttpHostConnectException
				|| exception instanceof SocketException) {
				
				Log.e(logTag, "no network connection", exception);
				now = System.currentTimeMillis();
				// A repeat connection-failure toast needs more than 3500 ms since the last one.
				// Errors at t=0 and t=2000 give a single toast; a third at t=4000 shows another.
				if (shouldNotifyUser && isHostVisible() && (now > lastNetworkToastTime + 3500)) {
					lastNetworkToastTime = showToast(context, R.string.network_unavailable_message);
				}
			} else if (exception instanceof ConnectTimeoutException || exception instanceof SocketTimeoutException) {
				Log.e(logTag, "server doesn't answer", exception);
				
				now = System.currentTimeMillis();
				if (shouldNotifyUser && isHostVisible() && (now > lastServerToastTime + 3500)) {
					lastServerToastTime = showToast(context, R.string.server_not_answering_message);
				}
			} else {
				// Other IO errors are logged and toasted on every occurrence, with no time limit.
				Log.e(logTag, "an IOException", exception);
				if (shouldNotifyUser && isHostVisible()) {
					showToast(context, R.string.unknown_server_error);
				}
			}
		} else if (exception instanceof ApiException
				&& !TextUtils.isEmpty(((ApiException) exception).getResponse().message)) {
			// Reached only when the server message is non-empty. An ApiException with an empty
			// message falls to the last branch and shows the generic unknown-error text.
			ServerError error = ((ApiException) exception).getResponse();
			
			Log.e(logTag, "AvitoResponseException, error = " + error, exception);
			
			if (shouldNotifyUser && isHostVisible() && !TextUtils.isEmpty(error.message)) {
				toast = Toast.makeText(context, error.message, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Log.e(logTag, "unknown exception", exception);
			
			if (shouldNotifyUser && isHostVisible()) {
				toast = Toast.makeText(context, R.string.unknown_server_error, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	/**
	 * Returns the display time so the caller can store it as the new starting point for the time
	 * limit.
	 */
	private long showToast(Context context, int messageRes) {
		Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
		return System.currentTimeMillis();
	}
	
	/**
	 * ACTIVITY hosts always count as visible. FRAGMENT hosts count as visible only while the
	 * referenced fragment still exists and reports isVisible.
	 */
	private boolean isHostVisible() {
		boolean visible = false;
		
		switch (hostType) {
		case ACTIVITY:
			visible = true;
			break;
		case FRAGMENT:
			visible = fragmentRef.get() != null && ((Fragment) fragmentRef.get()).isVisible();
			break;
		}
		
		return visible;
	}
}
