package cn.smssdk;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the SMS SDK, which no registry here serves: only the members the activities call.
 * getVerificationCode asks the stand-in service (stubs/server) to send a code on a background
 * thread, then tells each registered handler: RESULT_COMPLETE, or an error with a Throwable as data.
 */
public class SMSSDK {

	public static final int RESULT_COMPLETE = 1;
	private static final int RESULT_ERROR = 0;
	private static final int EVENT_GET_VERIFICATION_CODE = 2;

	/** Address of the SMS service. */
	public static String ServerUrl = "http://127.0.0.1:8760/";

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static void getVerificationCode(final String zone, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = RESULT_COMPLETE;
				Object data = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrl + "sms")
							.openConnection();
					conn.setDoOutput(true);
					conn.getOutputStream().write(("zone=" + URLEncoder.encode(zone, "UTF-8")
							+ "&phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
					JSONObject answer = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8")
							.useDelimiter("\\A").next());
					if (answer.getInt("status") != 1) {
						throw new Exception(answer.optString("info"));
					}
				} catch (Exception e) {
					result = RESULT_ERROR;
					data = e;
				}
				for (EventHandler handler : handlers) {
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
				}
			}
		}).start();
	}
}
