/*
 * Builds signed request URLs. buildSignedUrl drops any old key and checksum, turns the remaining
 * sorted parameters into a query string with buildQuery, and hashes the salt, the path and that
 * string with computeChecksum. It then puts key and checksum back into the caller's map. For GET
 * the final parameter set, now including both, is appended as the query string. Other methods get
 * only the base URL plus path. md5 and urlEncode are the shared building blocks.
 */
package com.talrivik.appsdertom.api.error;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TreeMap;

/**
 * Library of utilities used for building and encoding request parameters.
 */
public class RequestUtils {

	/**
	 * Returns the MD5 digest as 32 lowercase hex digits. BigInteger drops leading zeros, so the
	 * loop pads on the left: a digest whose first byte is 0x0a prints as 31 characters and becomes
	 * "0a..." after one pad.
	 */
	public static String md5(String string) {
		
		if (string == null) throw new IllegalArgumentException("string == null");
		
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(string.getBytes());
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.e("RequestUtils", e.getMessage(), e);
		}
		String hashed = new BigInteger(1, hash).toString(16);
		while (hashed.length() < 32) hashed = "0" + hashed;
		return hashed;
	}
	
	/**
	 * Joins entries as key=value with & in the map's key order. A TreeMap sorts its keys, so the
	 * same parameters always give the same string, which the checksum relies on. A null map gives
	 * an empty string, and keys and values must be Strings or the casts fail.
	 */
	public static String buildQuery(TreeMap requestData) {
        StringBuilder urlParamsBuilder = new StringBuilder();
        if (requestData != null) {
            for (String key : (Set<String>) requestData.keySet()) {
            	if (urlParamsBuilder.length() > 0) urlParamsBuilder.append("&");	
            	urlParamsBuilder.append(urlEncode(key)).append("=").append(urlEncode((String) requestData.get(key)));
	        }
        }
        
        return urlParamsBuilder.toString();
	}
	
	/**
	 * Adds the api key and the checksum to the request parameters and builds the request url.
	 * For GET requests the parameters are appended as a query string.
	 * 
	 * @return Fully formed url with all signed parameters
	 */
	public static String buildSignedUrl(String url, TreeMap requestData, String httpMethod) {
		// remove previous keys
		if (requestData != null && requestData.containsKey("key")) {
			requestData.remove("key");
		}
		if (requestData != null && requestData.containsKey("checksum")) {
			requestData.remove("checksum");
		}
		
		// Computed after key and checksum are removed and before they are added back, so those two
		// are never part of the hashed string.
		String requestDataString = buildQuery(requestData);
		
		String checksum = computeChecksum(url, requestDataString);
		
		requestData.put("key", "YOUR_API_KEY");
		requestData.put("checksum", checksum);
		
		// Uses the system property appsdertom.api.url as the base when it is set, otherwise the
		// built-in default; url is appended to it as a path.
		StringBuilder urlBuilder = new StringBuilder(System.getProperty("appsdertom.api.url", "https://www.avito.ru/api/2"));
		urlBuilder.append(url);
		
		if (httpMethod.equals("GET")) {
			// Rebuilt after the put calls so the query string now carries key and checksum, still
			// in sorted key order.
			requestDataString = buildQuery(requestData);
			urlBuilder.append("?").append(requestDataString);
		}
		
		return urlBuilder.toString();
	}
	
	/**
	 * Hashes the concatenation of three 32-character hex digests (salt, path, query string), so
	 * the final md5 input is always 96 characters.
	 */
	public static String computeChecksum(String url, String requestDataString) {
		String saltDigest = md5("YOUR_CHECKSUM_SALT");
    	String urlDigest = md5(url);
    	String requestDataDigest = md5(requestDataString);
    	return md5(saltDigest + urlDigest + requestDataDigest);
	}
	
	/**
	 * URLEncoder does UTF-8 form encoding, turning spaces into + and leaving * alone, so * is
	 * replaced with %2A afterwards.
	 */
	public static String urlEncode(String part) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(part, "UTF-8");
			if (encoded.contains("*")) encoded = encoded.replace("*", "%2A");
		} catch (UnsupportedEncodingException ueE) {
		}
		return encoded;
	}
}
