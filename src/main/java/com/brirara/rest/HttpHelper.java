/*
 * Builds and sends one HTTP request over HttpURLConnection and returns the result as an
 * HttpObject. The constructor stores the URL, timeouts, form params, body, headers and method
 * type. execute opens the connection and sets the method, then sends POST and PUT to requestPost
 * and every other type to requestGet. Both paths add headers, read the status and headers, and
 * turn the body into a Bitmap or String through convertInputStream, then disconnect in a finally
 * block.
 */
package com.brirara.rest;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpHelper {
	
	private String mUrl;
	private int mConnectionTimeout = 45000;
	private int mReadTimeout = 45000;
	private List<NameValuePair> mParams;
	private List<NameValuePair> mHeaders;
	private int mRequestType;
	private Object mBody;
	public static final int TYPE_GET = 0;
	public static final int TYPE_DELETE = 1;
	public static final int TYPE_POST = 2;
	public static final int TYPE_PUT = 3;
	public static final int TYPE_HEAD = 4;
	public static final int TYPE_OPTION = 5;
	public static final int TYPE_PATCH = 6;
	private static final String CRLF = "\r\n";
	
	public HttpHelper(String url, int connectionTimeout, int readTimeout, List<NameValuePair> params, Object body, List<NameValuePair> headers, int type) {
		mUrl = url;
		mConnectionTimeout = connectionTimeout;
		mReadTimeout = readTimeout;
		mParams = params;
		mHeaders = headers;
		// This is a static setting, so turning off redirects here affects every HttpURLConnection
		// created afterwards in the process, not just this helper.
		HttpURLConnection.setFollowRedirects(false);
		mRequestType = type;
		mBody = body;
	}
	
	public HttpObject execute() throws IOException {
		HttpURLConnection urlConnection;
		URL url = new URL(mUrl);
		urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setReadTimeout(mReadTimeout);
		urlConnection.setConnectTimeout(mConnectionTimeout);
		urlConnection = setRequestMethod(urlConnection);
		// Only POST and PUT write a body; PATCH, DELETE, HEAD and OPTIONS go through requestGet
		// and send nothing, even when a body was given.
		return mRequestType == TYPE_POST || mRequestType == TYPE_PUT ? requestPost(urlConnection) : requestGet(urlConnection);
	}

	protected HttpObject requestGet(HttpURLConnection urlConnection) throws IOException {
		HttpObject httpObject = new HttpObject();
		urlConnection = (HttpURLConnection) addHeaders(urlConnection);
		try {
			InputStream in;
			// Reading the header fields forces the connection, so headers must already be added
			// above; the status line is read afterwards from the same response.
			httpObject.responseHeaders = urlConnection.getHeaderFields();
			httpObject.responseCode = urlConnection.getResponseCode();
			httpObject.responseMessage = urlConnection.getResponseMessage();
			// For status 400 and above the body is in the error stream, because getInputStream
			// throws instead of returning it.
			if(httpObject.responseCode >= 400) {
				in = new BufferedInputStream(urlConnection.getErrorStream());
			} else {
				in = new BufferedInputStream(urlConnection.getInputStream());
			}
			httpObject.body = convertInputStream(in, httpObject.responseHeaders);
			in.close();
		}
		finally {
			urlConnection.disconnect();
		}
		return httpObject;
	}
	
	protected HttpObject requestPost(HttpURLConnection urlConnection) throws IOException {
		urlConnection.setDoInput(true);//Allows input
        urlConnection.setDoOutput(true);//Allows output
        InputStream in;
        OutputStream outputStream;
        OutputStreamWriter outputStreamWriter;
        PrintWriter writer;
        HttpObject httpObject = new HttpObject();
        urlConnection = (HttpURLConnection) addHeaders(urlConnection);
        try {
        	// With no body nothing is written, so the params from getQuery are dropped too.
        	if (mBody != null) {
        		outputStream = urlConnection.getOutputStream();
        		outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
        		writer = new PrintWriter(outputStreamWriter, true);
        		// Writes the URL-encoded params, then CRLF, then the body cast to String; a
        		// non-String body throws ClassCastException after the params are already written.
        		writer.append(getQuery());
        		writer.append(CRLF);
        		writer.flush();
        		writer.append((String)mBody);
        		writer.flush();
        		writer.close();
        		outputStream.close();
        	}
        	
        	httpObject.responseHeaders = urlConnection.getHeaderFields();
        	httpObject.responseCode = urlConnection.getResponseCode();
        	httpObject.responseMessage = urlConnection.getResponseMessage();
        	if(httpObject.responseCode >= 400) {
				in = new BufferedInputStream(urlConnection.getErrorStream());
			} else {
				in = new BufferedInputStream(urlConnection.getInputStream());
			}
			httpObject.body = convertInputStream(in, httpObject.responseHeaders);
			in.close();
        }
        finally {
        	urlConnection.disconnect();
        }
        return httpObject;
	}

	private URLConnection addHeaders(URLConnection urlConnection) {
		// Each pair is added with addRequestProperty, so repeated names keep several values
		// instead of replacing one; mHeaders must not be null.
		for (NameValuePair nvp : mHeaders) {
			urlConnection.addRequestProperty(nvp.getName(), nvp.getValue());
		}
		return urlConnection;
	}

	private HttpURLConnection setRequestMethod(HttpURLConnection urlConnection) throws ProtocolException {
		switch (mRequestType) {
			case TYPE_DELETE:
				urlConnection.setRequestMethod("DELETE");
				break;
			case TYPE_HEAD:
				urlConnection.setRequestMethod("HEAD");
				break;
			case TYPE_OPTION:
				urlConnection.setRequestMethod("OPTIONS");
				break;
			case TYPE_POST:
				urlConnection.setRequestMethod("POST");
				break;
			case TYPE_PUT:
				urlConnection.setRequestMethod("PUT");
				break;
			case TYPE_PATCH:
				urlConnection.setRequestMethod("PATCH");
				break;
			case TYPE_GET:
			// GET needs no call because it is HttpURLConnection's default method; unknown type
			// values also fall through to GET.
			default:
		}
		return urlConnection;
	}

	public static StringBuilder inputStreamToString(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();
		InputStreamReader in = new InputStreamReader(is);
		
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(in);

		// Read response until the end
		try {
			// readLine strips line breaks, so lines are joined with nothing between them: a body
			// of a, newline, b returns ab.
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			// A read failure is swallowed and the text gathered so far is returned.
			if(BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		} finally {
			rd.close();
			in.close();
		}
		
		// Return full string
		return total;
	}
	
	/**
	 * Joins params as name=value pairs separated by &, each part UTF-8 form-encoded: the pairs (q,
	 * a b) and (n, 1) give q=a+b&n=1, and an empty list gives an empty string.
	 */
	private String getQuery() throws UnsupportedEncodingException {
	    StringBuilder result = new StringBuilder();
	    boolean first = true;
	    for (NameValuePair pair : mParams) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}
	
	public static class HttpObject {
		/**
		 * The defaults describe a request that never got a response; RestExecutor stores a fresh
		 * instance on IOException, so code -1 marks that case.
		 */
		public Object body = "";
		public String responseMessage = "Unable to connect to the server.";
		public int responseCode = -1;
		public Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
	}

	public boolean checkHeadersForType(String type, List<String> headers) {
		if (headers != null) {
			//Check Content-Type
			for(int i = 0; i < headers.size(); i++) {
				// This is a substring test, so the type image matches image/png; the first match
				// returns true, and a null list returns false.
				if(headers.get(i).contains(type)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * A Content-Type value containing image is decoded with BitmapFactory, which gives null if the
	 * data can't be decoded; any other or missing type is read as text.
	 */
	protected Object convertInputStream(InputStream in, Map<String, List<String>> headers) throws IOException {
		//Check Headers
		if(headers != null && checkHeadersForType("image", getContentType(headers))) {
			return BitmapFactory.decodeStream(in);
		} else {
			return inputStreamToString(in).toString();
		}
	}

	/**
	 * Header names are case-insensitive, and some servers send "Content-type".
	 */
	private List<String> getContentType(Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if ("Content-Type".equalsIgnoreCase(header.getKey())) {
				return header.getValue();
			}
		}
		// A missing Content-Type header gives null, which checkHeadersForType treats as not an
		// image.
		return null;
	}

}
