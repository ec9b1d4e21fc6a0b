package com.bravolin.zweet.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** The one HTTP client of ApiWrapper. Bodies are JSON. */
public class ZweetClient {

	private static final String JSON = "application/json";

	/**
	 * One static client serves every call, so all requests share its settings and cookie store.
	 */
	private static final PatchingClient client = new PatchingClient();

	/**
	 * The address a request goes to: the given one, unless the system property "zweet.api" is set
	 * (e.g. "http://127.0.0.1:8089/v5"); then it replaces the URL's part up to and including "/v5".
	 */
	public static String url(String url) {
		String api = System.getProperty("zweet.api");
		int v5 = url.indexOf("/v5");
		if (api == null || v5 < 0) return url;
		return api + url.substring(v5 + 3);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url(url), params, handler);
	}

	/** body may be null: the request then has none. */
	public static void post(String url, StringEntity body, AsyncHttpResponseHandler handler) {
		client.post(null, url(url), body, JSON, handler);
	}

	public static void patch(String url, StringEntity body, AsyncHttpResponseHandler handler) {
		client.patch(url(url), body, handler);
	}

	public static void delete(String url, AsyncHttpResponseHandler handler) {
		client.delete(url(url), handler);
	}

	/** loopj 1.4.4 has no PATCH: this sends an HttpPatch the way its own methods send theirs. */
	private static class PatchingClient extends AsyncHttpClient {
		RequestHandle patch(String url, HttpEntity body, ResponseHandlerInterface handler) {
			HttpPatch request = new HttpPatch(url);
			// A null body sends a PATCH with no entity.
			if (body != null) request.setEntity(body);
			// The JSON content type and a null Context are passed, as post does.
			return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, JSON, handler, null);
		}

		/**
		 * httpclient 4.5 keeps each request's connection in its context, so requests that run at the
		 * same time each get a context of their own (reading loopj's shared one, e.g. its cookies).
		 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			// The wrapper context falls back to the shared one for any attribute it does not hold
			// itself.
			return super.sendRequest(client, new BasicHttpContext(httpContext), request, contentType, handler, context);
		}
	}
}
