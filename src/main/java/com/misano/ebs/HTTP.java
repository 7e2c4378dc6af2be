/*
 * Runs blocking form POSTs and GETs over HttpURLConnection and returns the whole response body as
 * one string. Both request types share open, which sets the limits, and read, which drains the
 * response. A SocketTimeoutException from any step is wrapped with the original as its cause. The
 * connection is disconnected in every case, whether the call returns or throws.
 */
package com.misano.ebs;

import com.misano.ebs.rest.ApiClient;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Blocking requests for the AsyncTasks. The URL goes through ApiClient.serverUrl. A connect or
 * read time-out is thrown as TimeoutException; an error status throws an IOException.
 */
public class HTTP {

	/**
	 * The value is in milliseconds. It is applied separately to connecting and to each blocking
	 * read, so it does not limit the whole request.
	 */
	private static final int TIMEOUT = 15000;

	public static String executeHttpPost(String url, List<NameValuePair> pairs) throws Exception {
		// Builds a form-encoded body. Pairs are joined with '&' and each name and value is
		// percent-encoded as UTF-8, with a null value sent as empty. For example, ("a", "x y") and
		// ("b", null) become "a=x+y&b=".
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		// The length is taken from the encoded bytes, not from the character count, so multi-byte
		// characters are counted correctly for the fixed-length header.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sets Content-Length up front, which lets the body be streamed without the connection
			// buffering it first.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			// Closing the stream completes the request body before read asks for the response.
			out.close();
			return read(connection);
		} catch (SocketTimeoutException e) {
			throw timeout(e);
		} finally {
			connection.disconnect();
		}
	}

	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection connection = open(url);
		try {
			// For a GET, nothing has been sent yet, so getInputStream inside read is also the call
			// that connects and sends the request.
			return read(connection);
		} catch (SocketTimeoutException e) {
			throw timeout(e);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.serverUrl(url)).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The buffer is decoded as UTF-8 whatever charset the response headers declare.
		return bytes.toString("UTF-8");
	}

	private static TimeoutException timeout(SocketTimeoutException e) {
		TimeoutException timeout = new TimeoutException(e.getMessage());
		// Setting the cause keeps the socket exception's stack trace for whoever logs the
		// TimeoutException.
		timeout.initCause(e);
		return timeout;
	}
}
