/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.RequestBuilder: a form-encoded request body.
 */
package org.cz.d;

import android.net.Uri;

import java.nio.charset.StandardCharsets;

public class RequestBuilder {
	private StringBuilder body;

	public RequestBuilder(String start) {
		body = new StringBuilder(start);
	}

	public void add(String key, String value) {
		body.append(key).append('=').append(Uri.encode(value)).append('&');
	}

	public byte[] build() {
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}
}
