/*
 * Reads a URL's whole response into memory in 8 KB chunks until the stream ends, and closes the
 * stream even when reading fails. It blocks the calling thread for the whole download.
 */
package com.zalralor.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpClient {
	private static final HttpClient instance = new HttpClient();

	public static HttpClient get() {
		return instance;
	}

	/** Downloads the whole body at url; a missing page or a network failure throws. */
	public byte[] getBinary(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
