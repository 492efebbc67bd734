/*
 * Sends each request as a JSON POST on its own connection and returns the status with an optional
 * body. Every live connection sits in a shared set until send's finally, so close() on another
 * thread can disconnect it mid-transfer; that send then fails with IOException and returns null.
 */
package com.normezo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Posts ApiRequests with HttpURLConnection. Several threads may share one sender; close() aborts
 * the requests still open.
 */
final class HttpRequestSender {

	/**
	 * Synchronized because send and close run on different threads; iterating still needs the
	 * set's own lock, which close takes.
	 */
	private final Set<HttpURLConnection> open = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

	/**
	 * Null when the server cannot be reached.
	 */
	HttpResponse send(ApiRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
			// Registered before the timeouts and the write, so close() can already abort the
			// connect.
			open.add(connection);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(request.getBody().getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			String body = null;
			// On any other answer the response carries a null body, and hasContent is false.
			if (request.shouldReadBody() && code >= 200 && code < 300) {
				body = read(connection.getInputStream());
			}
			return new HttpResponse(code, body);
		} catch (IOException e) {
			TRLogger.d(request.getUrl(), e);
			return null;
		} finally {
			if (connection != null) {
				open.remove(connection);
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until the stream ends, when read returns -1. Decoding as UTF-8 only at the end
		// keeps a character split across buffers whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	void close() {
		synchronized (open) {
			for (HttpURLConnection connection : open) {
				connection.disconnect();
			}
			open.clear();
		}
	}
}
