/*
 * Builds the effect server's request fields and hands them to send, which runs each HTTP call on a
 * new thread and reports back through the ResponseHandler on the main looper. process posts the
 * photo as base64 JPEG with the frame id and the device options; getResult asks by task id with a
 * GET. An empty answer from HttpClient counts as failure.
 */
package effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.effects.client.http.ResponseHandler;
import com.talsato.photoeffectnew.SS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import quality.ImageQuality;
import util.HttpClient;

/**
 * The effect server's requests, at SS.SERVER_BASE followed by the server's path. Each runs off the
 * main thread, and its handler is called on the main looper.
 */
public class EffectApi {

	/**
	 * Sends the photo to be processed with the frame's effect. The answer names the task.
	 */
	public static void process(Context context, Bitmap bitmap, String server, Uri uri, long timeoutSeconds, Long frameId, ImageQuality.Level quality, List<NameValuePair> options, ResponseHandler handler) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality.jpegQuality, jpeg);
		// A copy, so the added fields never change the caller's options list.
		List<NameValuePair> params = new ArrayList<>(options);
		params.add(new BasicNameValuePair("effect", String.valueOf(frameId)));
		params.add(new BasicNameValuePair("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
		HttpClient client = new HttpClient();
		// Seconds to milliseconds, used for both the connect and the read timeout: 30 gives 30000.
		client.timeoutMillis = (int) timeoutSeconds * 1000;
		// The address is the base, then server, then process, so server must be empty or end with
		// a slash.
		send(client, SS.SERVER_BASE + server + "process", "POST", params, handler);
	}

	/**
	 * Asks whether the task's result is ready, and where.
	 */
	public static void getResult(String server, Long taskId, ResponseHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("id", String.valueOf(taskId)));
		send(new HttpClient(), SS.SERVER_BASE + server + "result", "GET", params, handler);
	}

	private static void send(final HttpClient client, final String url, final String method, final List<NameValuePair> params, final ResponseHandler handler) {
		// Created on the calling thread but bound to the main looper, so the callback runs on the
		// main thread whichever thread called send.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String answer = client.request(url, method, params);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						// HttpClient returns an empty text on any error, so an empty body also
						// counts as failure.
						if (answer.isEmpty())
							handler.onFailure(new IOException("No answer from " + url));
						else
							handler.onSuccess(answer.getBytes(StandardCharsets.UTF_8));
					}
				});
			}
		}).start();
	}
}
