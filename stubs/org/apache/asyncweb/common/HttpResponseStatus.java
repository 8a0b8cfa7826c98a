/*
 * Stand-in for AsyncWeb's HttpResponseStatus. AsyncWeb is served by no registry, so this holds
 * only the statuses that the picture service sends.
 */
package org.apache.asyncweb.common;

public enum HttpResponseStatus {
	OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found");

	final int code;
	final String reason;

	HttpResponseStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}
}
