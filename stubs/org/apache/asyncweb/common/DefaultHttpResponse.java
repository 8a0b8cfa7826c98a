/*
 * Stand-in for AsyncWeb's DefaultHttpResponse. AsyncWeb is served by no registry, so this holds
 * only what the picture service calls; HttpCodecFactory writes it out.
 */
package org.apache.asyncweb.common;

import org.apache.mina.core.buffer.IoBuffer;

public class DefaultHttpResponse {

	HttpResponseStatus status = HttpResponseStatus.OK;
	final StringBuilder headers = new StringBuilder();
	IoBuffer content = IoBuffer.allocate(0);

	public void setContentType(String contentType) {
		addHeader("Content-Type", contentType);
	}

	public void addHeader(String name, String value) {
		headers.append(name).append(": ").append(value).append("\r\n");
	}

	public void setStatus(HttpResponseStatus status) {
		this.status = status;
	}

	public void setContent(IoBuffer content) {
		this.content = content;
	}
}
