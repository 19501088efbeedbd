/*
 * Encodes name/value pairs into one UTF-8 form body once, then posts it to a URL up to a given
 * number of times. It returns the first 2xx response body, read in full as UTF-8. A failed try is
 * logged through AppUtils and the next try reuses the same body, and the connection is dropped
 * after every try, however it ends.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts form parameters and returns the response body.
 */
public class HttpPoster {

	/**
	 * Used as both the connect and the read timeout of each try.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Posts params as a UTF-8 form to url, trying up to tries times; returns the body of the first
	 * 2xx answer, or null when every try failed.
	 */
	public String post(String url, int tries, List<? extends NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair param : params) {
				// Pairs are joined with &, so names a and b with values 1 and null give the body
				// a=1&b=.
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			return null;
		}
		byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

		// With tries of zero or less the loop never runs and null is returned. A non-2xx code ends
		// that try without reading the body.
		for (int i = 0; i < tries; i++) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
				// Integer division keeps the hundreds digit, so 200 to 299 pass while 304 or 404
				// go on to the next try.
				if (connection.getResponseCode() / 100 == 2) {
					return read(connection.getInputStream());
				}
			} catch (IOException e) {
				e.printStackTrace();
				AppUtils.log(AppUtils.LogLevel.ERROR, "post " + url + " : " + e);
			} finally {
				if (connection != null) connection.disconnect();
			}
		}
		return null;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
		in.close();
		return buffer.toString("UTF-8");
	}
}
