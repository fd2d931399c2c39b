/*
 * Drives the SDK screens under Robolectric against an in-process AccountService on a free port,
 * with both GarrerenGameSDK and SMSSDK pointed at it. Each test opens a screen through
 * GarrerenGameSDKGui, builds the started activity from the launcher's next intent, then sets text
 * and clicks. Network calls run on real threads, so waitFor polls and idles the main looper to run
 * their UI callbacks. Verification codes are read from AccountService.codes.
 */
package com.garreren.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.smssdk.SMSSDK;
import com.garreren.gamesdk.activity.LoginActivity;
import com.garreren.gamesdk.activity.RegistActivity;
import com.garreren.gamesdk.activity.RestorePassActivity;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.AccountService;

/** Each job as a game runs it: the game opens a screen, the user types and taps, the stand-in service answers. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkJobsTest {

	private static final String USER = "13800000000";
	private static final String NEW_USER = "15912345678";
	/**
	 * Static so that one server serves every test; port 0 lets the OS pick a free port.
	 */
	private static HttpServer server;
	private final List<String> heard = new ArrayList<>();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		if (server == null) server = AccountService.start(0);
		GarrerenGameSDK.ServerUrl = SMSSDK.ServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Accounts are static and shared, so each test starts with only USER, whose password is
		// secret1.
		AccountService.accounts.clear();
		AccountService.accounts.put(USER, "secret1");
		game = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void loginTellsTheGameOnceAndShowsWhyItFailed() throws Exception {
		GarrerenGameSDKGui.ShowLogin(game, (status, card) -> heard.add(status + " " + card));
		LoginActivity login = open(game, LoginActivity.class);
		type(login, R.id.etUsername, USER);
		type(login, R.id.etPassword, "wrong12");
		((EditText) login.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_GO);
		expectDialog("登陆失败:密码有误");
		String url = GarrerenGameSDK.ServerUrl;
		// Nothing listens on port 1 of the loopback, so Post answers status 0 with the
		// ConnectException text, and the screen shows this after its failure prefix.
		GarrerenGameSDK.ServerUrl = "http://127.0.0.1:1/";
		click(login, R.id.btnLogin);
		waitFor(() -> message().startsWith("登陆失败:0 java.net.ConnectException"));
		GarrerenGameSDK.ServerUrl = url;
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		// The sleep and idle give any late callback time to land, so the one-entry list proves the
		// game heard exactly once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("true " + USER), heard);
	}

	@Test
	public void registerFromLoginCountsAsLogin() {
		GarrerenGameSDKGui.ShowLogin(game, (status, card) -> heard.add(status + " " + card));
		LoginActivity login = open(game, LoginActivity.class);
		click(login, R.id.btnRegist);
		// Tapping register closes the login screen; the register screen is built from the intent
		// the login screen started.
		assertTrue(login.isFinishing());
		RegistActivity regist = open(login, RegistActivity.class);
		// Seven digits fail the mobile format, so asking for a code shows the format toast.
		type(regist, R.id.etUsername, "2345678");
		click(regist, R.id.btnGetVerifyCode);
		assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.etVerifyCode, getCode(regist, NEW_USER));
		type(regist, R.id.etPassword, "abcdef");
		type(regist, R.id.etPasswordAgain, "abcdeg");
		click(regist, R.id.btnRegist);
		assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.etPasswordAgain, "abcdef");
		click(regist, R.id.btnRegist);
		waitFor(regist::isFinishing);
		// A registration begun from login is reported to the login listener with the new number.
		assertEquals(List.of("true " + NEW_USER), heard);
	}

	@Test
	public void registerOnItsOwnRefusesATakenNameAndAWrongCode() {
		GarrerenGameSDKGui.ShowRegist(game, () -> heard.add("registered"));
		RegistActivity regist = open(game, RegistActivity.class);
		type(regist, R.id.etUsername, USER);
		type(regist, R.id.etPassword, "abcdef");
		type(regist, R.id.etPasswordAgain, "abcdef");
		// No code was requested, but the service checks for a taken name before the code, so the
		// taken-name refusal comes first.
		click(regist, R.id.btnRegist);
		expectDialog("注册失败:用户名已被注册");
		// getCode also writes NEW_USER into the username field, so the remaining tries register a
		// free number.
		wrongCodeThenRight(regist, getCode(regist, NEW_USER), R.id.btnRegist, "注册失败:-6 验证码错误");
		assertEquals(List.of("registered"), heard);
	}

	@Test
	public void restorePasswordThenLoginWithTheCachedOne() {
		GarrerenGameSDKGui.ShowRestorePass(game, () -> heard.add("restored"));
		RestorePassActivity restore = open(game, RestorePassActivity.class);
		type(restore, R.id.etPasswordNew, "newpass1");
		// No old password is typed, so the service requires the code; getCode fills in USER as the
		// username.
		wrongCodeThenRight(restore, getCode(restore, USER), R.id.btnChangePass, "改密失败:-6 验证码错误");
		GarrerenGameSDKGui.ShowLogin(game, (status, card) -> heard.add(status + " " + card));
		LoginActivity login = open(game, LoginActivity.class);
		// The login screen prefills from GarrerenGameSDK's cache, which the successful password
		// change set.
		assertEquals("newpass1", ((EditText) login.findViewById(R.id.etPassword)).getText().toString());
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		assertEquals(List.of("restored", "true " + USER), heard);
	}

	@Test
	public void enterIsSwallowedAndBackCloses() {
		GarrerenGameSDKGui.ShowRestorePass(game, () -> heard.add("restored"));
		RestorePassActivity restore = open(game, RestorePassActivity.class);
		EditText field = restore.findViewById(R.id.etUsername);
		// Both Enter events report handled and focus stays on the field, so Enter neither submits
		// nor moves on.
		assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		assertTrue(field.hasFocus());
		assertTrue(restore.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(restore.isFinishing());
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent the previous screen started; setup runs the
		// start-up lifecycle so the views exist.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void click(Activity screen, int button) {
		screen.findViewById(button).performClick();
	}

	private static String getCode(Activity screen, String phone) {
		type(screen, R.id.etUsername, phone);
		click(screen, R.id.btnGetVerifyCode);
		// The latest dialog right after the click is taken as the progress dialog the screen shows
		// until SMSSDK reports back.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		return AccountService.codes.get(phone);
	}

	/** A code that was never sent is refused with the given dialog; the sent one closes the screen. */
	private static void wrongCodeThenRight(Activity screen, String code, int button, String refusal) {
		// Issued codes have six digits, so appending 9 gives seven characters that can never
		// match, and the service answers -6.
		type(screen, R.id.etVerifyCode, code + "9");
		click(screen, button);
		expectDialog(refusal);
		type(screen, R.id.etVerifyCode, code);
		click(screen, button);
		waitFor(screen::isFinishing);
	}

	private static String message() {
		// Null until an alert has shown; the empty string lets waitFor keep polling.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void expectDialog(String text) {
		waitFor(() -> message().equals(text));
	}

	private static void waitFor(BooleanSupplier done) {
		// Up to 500 rounds of 10 ms, about 5 s; each round idles the main looper so that callbacks
		// posted with runOnUiThread run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("waited 5 s: " + message(), done.getAsBoolean());
	}
}
