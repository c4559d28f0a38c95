/*
 * Performs a blocking HTTP GET with the Apache client and returns the response body decoded as
 * UTF-8. The body is returned for any status code, and network errors surface as IOException.
 */
package com.syvitia.android.bloodblade;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetTool {

	public static String executeHttpGet(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}
}
