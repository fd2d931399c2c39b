/*
 * Stand-in for the account service and the SMS service behind it, which are sign-in services and
 * not rebuilt here. It keeps accounts and issued codes in memory; "sending" an SMS prints the code.
 * Each POST of a form to /login, /regist, /changepass or /sms answers {"status":..,"info":".."}.
 * Start: java stubs/server/AccountService.java 8760
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class AccountService {

	/** username to password */
	public static final Map<String, String> accounts = new HashMap<>();
	/** phone number to the last code sent to it */
	public static final Map<String, String> codes = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Account service on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
			}
			byte[] body = answer(exchange.getRequestURI().getPath().substring(1), form).getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static synchronized String answer(String action, Map<String, String> form) {
		String user = form.getOrDefault("username", "");
		String password = form.getOrDefault("password", "");
		String oldPassword = form.getOrDefault("oldpassword", "");
		String newPassword = form.getOrDefault("newpassword", "");
		boolean codeOk = codes.containsKey(user) && codes.get(user).equals(form.get("verifycode"));
		switch (action) {
		case "sms":
			String phone = form.getOrDefault("phone", "");
			if (!isMobile(phone)) return json(-1, "not a mobile number");
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			System.out.println("SMS to +" + form.get("zone") + " " + phone + ": verification code " + codes.get(phone));
			return json(1, "sent");
		case "login":
			if (!isMobile(user)) return json(-1, "bad username");
			if (password.length() < 6) return json(-2, "bad password");
			if (!accounts.containsKey(user)) return json(-3, "no such user");
			if (!accounts.get(user).equals(password)) return json(-4, "wrong password");
			return json(1, "ok");
		case "regist":
			if (!isMobile(user)) return json(-1, "bad username");
			if (password.length() < 6) return json(-2, "bad password");
			if (accounts.containsKey(user)) return json(-5, "username taken");
			if (!codeOk) return json(-6, "验证码错误");
			codes.remove(user);
			accounts.put(user, password);
			return json(1, "ok");
		case "changepass":
			if (!isMobile(user)) return json(-1, "bad username");
			if (!oldPassword.isEmpty() && oldPassword.length() < 6) return json(-2, "bad old password");
			if (newPassword.length() < 6) return json(-3, "bad new password");
			if (!accounts.containsKey(user)) return json(-4, "no such user");
			if (oldPassword.isEmpty() && !codeOk) return json(-6, "验证码错误");
			if (!oldPassword.isEmpty() && !accounts.get(user).equals(oldPassword)) return json(-5, "wrong old password");
			if (oldPassword.isEmpty()) codes.remove(user);
			accounts.put(user, newPassword);
			return json(1, "ok");
		default:
			return json(0, "unknown action " + action);
		}
	}

	private static boolean isMobile(String number) {
		return number.matches("1[3-9]\\d{9}");
	}

	private static String json(int status, String info) {
		return "{\"status\":" + status + ",\"info\":\"" + info + "\"}";
	}
}
