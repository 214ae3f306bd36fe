/*
 * Sends analytics and auth requests through one lazily built Apache HttpClient and returns the
 * response body as text. Each entry point builds its request and passes it to execute. Every
 * failure, from encoding or network errors to a non-200 status, ends as null. shutdown closes the
 * pool, so the next request builds a fresh client.
 */
package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 统计与授权的网络请求：返回应答的内容，没有时为null
 */
final class HttpHelper {

	private static DefaultHttpClient client;

	/**
	 * Synchronized, so parallel first calls build only one client; the pooling manager lets
	 * requests run on several threads at once. The connect timeout is 10 s and the read timeout 20
	 * s.
	 */
	private static synchronized DefaultHttpClient client() {
		if (client == null) {
			client = new DefaultHttpClient(new PoolingClientConnectionManager());
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
		}
		return client;
	}

	static String get(String url, Context context) {
		return execute(new HttpGet(url));
	}

	static String post(String url, List<NameValuePair> params, Context context) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			return null;
		}
	}

	static String postData(String body, String url, Context context) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			return null;
		}
	}

	private static String execute(HttpUriRequest request) {
		try {
			HttpResponse response = client().execute(request);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				// Consuming the body lets the pooled connection be reused; consume does nothing
				// for a null entity.
				EntityUtils.consume(entity);
				return null;
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	static synchronized void shutdown() {
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
	}
}
