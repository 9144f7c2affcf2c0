/*
 * Stand-in for the advert service's error answers: an HTTP status with the message, or the
 * field errors, that ApiServer writes as {"error": {"code": <status>, ...}}.
 */
package stubs.api;

class Fail extends RuntimeException {

	final int code;
	final Object detail;

	/** detail is the message text, or a non-empty JSONObject of field errors. */
	Fail(int code, Object detail) {
		super(String.valueOf(detail));
		this.code = code;
		this.detail = detail;
	}
}
