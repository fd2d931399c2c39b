/*
 * Sends a form to ServerUrl plus an action path and reports the JSON status and info to an
 * IActionListener. The Try methods only choose the path and the name/value pairs. Post does the
 * round trip on its own thread. Then, on the UI thread, it caches the credentials on status 1 and
 * calls the listener, so the getters return what the last successful call sent.
 */
package com.garreren.gamesdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

import android.app.Activity;

import com.garreren.gamesdk.core.IActionListener;

/**
 * Client of the account service. Each Try* posts a form on a background thread and calls the
 * listener back on the activity's UI thread with the service's status and info. A service that
 * can't be reached answers status 0 with the error as info.
 */
public class GarrerenGameSDK {

	/** Address of the account service. */
	public static String ServerUrl = "http://127.0.0.1:8760/";

	/**
	 * Null until a call answers status 1; written only on the UI thread, inside Post.
	 */
	private static String username;
	private static String password;

	public static String GetUsername() {
		return username;
	}

	public static String GetPassword() {
		return password;
	}

	public static void TryLogin(Activity activity, String username,
			String password, IActionListener listener) {
		Post(activity, "login", username, password, listener, "username",
				username, "password", password);
	}

	public static void TryRegist(Activity activity, String username,
			String password, String verifyCode, IActionListener listener) {
		Post(activity, "regist", username, password, listener, "username",
				username, "password", password, "verifycode", verifyCode);
	}

	public static void TryChangePass(Activity activity, String username,
			String oldPassword, String newPassword, String verifyCode,
			IActionListener listener) {
		// On success the cached password becomes newPassword, so a later login screen reads the
		// password just set; oldPassword only goes into the form.
		Post(activity, "changepass", username, newPassword, listener,
				"username", username, "oldpassword", oldPassword,
				"newpassword", newPassword, "verifycode", verifyCode);
	}

	/** On status 1 the given username and password become the cached ones. */
	private static void Post(final Activity activity, final String action,
			final String user, final String pass,
			final IActionListener listener, final String... form) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				String info;
				try {
					StringBuilder body = new StringBuilder();
					// Pairs sit at even and odd indexes; only values are URL-encoded, and a null
					// value makes encode throw, which ends as status 0.
					for (int i = 0; i < form.length; i += 2) {
						body.append(i == 0 ? "" : "&").append(form[i]).append('=')
								.append(URLEncoder.encode(form[i + 1], "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(
							ServerUrl + action).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
					// An HTTP error status (400 and up) makes getInputStream throw, so that too
					// ends as status 0 with the exception text.
					InputStream in = conn.getInputStream();
					// The \\A delimiter makes next() return the whole body as one token; a body
					// without a numeric status makes getInt throw.
					JSONObject json = new JSONObject(new Scanner(in, "UTF-8")
							.useDelimiter("\\A").next());
					in.close();
					status = json.getInt("status");
					info = json.optString("info");
				} catch (Exception e) {
					status = 0;
					info = e.toString();
				}
				final int fStatus = status;
				final String fInfo = info;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The cache is written before the listener runs, so the listener already
						// sees the new values.
						if (fStatus == 1) {
							username = user;
							password = pass;
						}
						listener.Callback(fStatus, fInfo);
					}
				});
			}
		}).start();
	}
}
