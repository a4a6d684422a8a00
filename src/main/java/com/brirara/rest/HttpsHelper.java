/*
 * Passes every argument unchanged to HttpHelper and adds no behaviour, so HTTPS URLs take the same
 * request path.
 */
package com.brirara.rest;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpsHelper extends HttpHelper {
	
	public HttpsHelper(String url, int connectionTimeout, int readTimeout, List<NameValuePair> params, Object body, List<NameValuePair> headers, int type) {
		super(url, connectionTimeout, readTimeout, params, body, headers, type);
	}
}
