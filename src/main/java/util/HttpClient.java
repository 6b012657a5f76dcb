/*
 * Sends one request per call over HttpURLConnection and returns the body as UTF-8 text, never
 * throwing: every failure, an error status included, ends in an empty text. Both methods use the
 * same URL-encoded form of the fields.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The app's HTTP helper: a GET with the fields in the query, or a POST with them as a form.
 */
public class HttpClient {

	public int timeoutMillis = 30000;

	/**
	 * Returns the answer's text, or an empty text when the request fails.
	 */
	public String request(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params)
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			boolean post = method.equals("POST");
			// A GET with no fields keeps the bare url; a POST never gets a query.
			HttpURLConnection connection = (HttpURLConnection) new URL(post || form.length() == 0 ? url : url + "?" + form).openConnection();
			// The same timeout bounds the connection and each read.
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;)
				answer.write(buffer, 0, read);
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
