/*
 * Fetches a URI's body as a string over HttpURLConnection. Any status other than 200 fails with an
 * IOException that names the code and URI, and the connection is released in every case.
 */
package com.drabera.android.http;

import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

public class HttpUtil {

	public static String readFromUri(URI uri, int timeoutSeconds) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			// Seconds become milliseconds: 5 gives 5000 ms, for both the connect wait and the read
			// wait.
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + uri);
			}
			return Util.readFromStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
