/*
 * Sends HTTP requests from a shared cached thread pool and posts each outcome to the main looper,
 * so handlers may touch views. post sends the params as a form body and get appends them to the
 * URL; both go through request. request turns a time-out into 1001 and any other I/O failure into
 * 1002 in place of a status. getInstance hands one instance to the whole process.
 */
package com.calribex.asynchttp;

import android.os.Handler;
import android.os.Looper;

import com.calribex.asynchttp.support.ParamsWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's HTTP requests off the main thread and hands each answer to its handler on the
 * main thread.
 */
public class AsyncHttpConnection {

	private static final int CODE_TIMEOUT = 1001;
	private static final int CODE_CONNECTION_FAILED = 1002;
	/**
	 * This applies to both connecting and reading, so a stalled server ends in CODE_TIMEOUT after
	 * 15 s in either phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static AsyncHttpConnection instance;

	public static synchronized AsyncHttpConnection getInstance() {
		if (instance == null) {
			instance = new AsyncHttpConnection();
		}
		return instance;
	}

	/**
	 * A cached pool runs each concurrent request on its own thread and reuses idle threads.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private AsyncHttpConnection() {
	}

	/** A form-encoded POST. */
	public void post(String url, ParamsWrapper params, StringResponseHandler handler) {
		request("POST", url, params.encode(), handler);
	}

	/** A GET with the params as the query. */
	public void get(String url, ParamsWrapper params, StringResponseHandler handler) {
		String query = params.encode();
		if (query.length() > 0) {
			// If the URL already has a query, the params are joined with '&': "a/b?x=1" plus "y=2"
			// gives "a/b?x=1&y=2".
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		request("GET", url, null, handler);
	}

	private void request(final String method, final String url, final String body,
			final StringResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				// u stays null when new URL throws MalformedURLException (an IOException), so the
				// handler can get a null url with code 1002.
				URL u = null;
				int code;
				String answer;
				try {
					u = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setRequestMethod(method);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					// Statuses of 400 and above are read from the error stream, so the handler
					// sees the server's error body, such as its JSON error_description.
					answer = read(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
					conn.disconnect();
				} catch (SocketTimeoutException e) {
					code = CODE_TIMEOUT;
					answer = message(e);
				} catch (IOException e) {
					code = CODE_CONNECTION_FAILED;
					answer = message(e);
				}
				// Copies into final locals so the main-thread Runnable can capture them.
				final URL fu = u;
				final int fcode = code;
				final String fanswer = answer;
				main.post(new Runnable() {
					public void run() {
						handler.onResponse(fanswer, fu, fcode);
					}
				});
			}
		});
	}

	private static String message(IOException e) {
		return e.getMessage() == null ? "" : e.getMessage();
	}

	/** The whole stream as UTF-8 text; "" when there is none (an error without a body). */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
