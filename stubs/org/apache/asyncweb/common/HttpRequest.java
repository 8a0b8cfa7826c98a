/*
 * Stand-in for AsyncWeb's HttpRequest. AsyncWeb is served by no registry, so this holds only
 * what the picture service calls.
 */
package org.apache.asyncweb.common;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

	private final URI requestUri;

	public HttpRequest(URI requestUri) {
		this.requestUri = requestUri;
	}

	public URI getRequestUri() {
		return requestUri;
	}

	/**
	 * The URL-decoded value of the first query parameter with that name, or null.
	 */
	public String getParameter(String name) {
		String query = requestUri.getRawQuery();
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (name.equals(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8))) {
				return nameValue.length == 2 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
			}
		}
		return null;
	}
}
