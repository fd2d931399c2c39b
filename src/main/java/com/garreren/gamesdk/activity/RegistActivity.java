/*
 * Registers an account through GarrerenGameSDK.TryRegist after an SMS verification code has been
 * requested for the phone number typed as the username. The verify-code button validates the
 * number, shows a progress dialog and registers a single SMSSDK event handler before asking for
 * the code, and that handler closes the dialog and shows a toast on failure. The register button
 * checks that both password entries match, then submits username, password and code. Status 1
 * reports success to GarrerenGameSDKGui, as a login or a registration depending on the fromLogin
 * extra, and finishes the screen.
 */
package com.garreren.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.garreren.gamesdk.GarrerenGameSDK;
import com.garreren.gamesdk.GarrerenGameSDKGui;
import com.garreren.gamesdk.R;
import com.garreren.gamesdk.core.IActionListener;
import com.garreren.gamesdk.util.ValidUtil;
import com.garreren.gsdk.PlatformLib.util.SwallowEnterOnEditorActionListener;

public class RegistActivity extends Activity {

	private EditText etUsername;
	private EditText etVerifyCode;
	private EditText etPassword;
	private EditText etPasswordAgain;
	private Button btnRegist;
	private Button btnGetVerifyCode;

	/**
	 * True when started from LoginActivity's register button; false when the extra, or the whole
	 * extras bundle, is absent.
	 */
	private boolean fromLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		// getExtras() returns null when the intent carries no extras, so an empty bundle is used
		// before the flag is read.
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			bundle = new Bundle();
		}

		if (!bundle.containsKey("fromLogin")) {
			bundle.putBoolean("fromLogin", false);
		}

		fromLogin = bundle.getBoolean("fromLogin");
		etUsername = findViewById(R.id.etUsername);
		etPassword = findViewById(R.id.etPassword);
		etPasswordAgain = findViewById(R.id.etPasswordAgain);
		etVerifyCode = findViewById(R.id.etVerifyCode);

		etUsername.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());
		etPassword.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());
		etPasswordAgain.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());
		etVerifyCode.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());

		btnRegist = findViewById(R.id.btnRegist);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegist();
			}

		});

		btnGetVerifyCode = findViewById(R.id.btnGetVerifyCode);
		btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提取手机号
				final String phoneNum = etUsername.getText().toString();

				// The username field doubles as the phone number, and no code is requested unless
				// ValidUtil.isMobileNO accepts it.
				if (!ValidUtil.isMobileNO(phoneNum)) {
					Toast.makeText(RegistActivity.this, "手机号格式错误",
							Toast.LENGTH_SHORT).show();
					return;
				}

				final ProgressDialog dialog = ProgressDialog.show(
						RegistActivity.this, "验证码", "正在获取验证码...", true);
				// Clearing all handlers first leaves only this one registered, so repeated taps do
				// not pile up handlers that each dismiss their own dialog.
				SMSSDK.unregisterAllEventHandler();
				SMSSDK.registerEventHandler(new EventHandler() {
					public void afterEvent(int event, int result, Object data) {
						// The dialog is dismissed on every outcome; on failure, the toast is
						// posted to the UI thread with runOnUiThread.
						dialog.dismiss();

						if (result != SMSSDK.RESULT_COMPLETE) {
							((Throwable) data).printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(RegistActivity.this, "获取验证码失败",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});

				SMSSDK.getVerificationCode("86", phoneNum);
			}
		});
	}

	private void onRegist() {
		String username = etUsername.getText().toString();
		String password = etPassword.getText().toString();
		String passwordAgain = etPasswordAgain.getText().toString();
		String verifyCode = etVerifyCode.getText().toString();

		Log.i("", "检查密码");
		// The two entries must match exactly; on a mismatch only a toast is shown and no request
		// is sent.
		if (password.equals(passwordAgain)) {
			Log.i("", "发送请求");
			GarrerenGameSDK.TryRegist(RegistActivity.this, username, password,
					verifyCode, new IActionListener() {
						@Override
						public void Callback(int status, String info) {
							Log.i("", "callback run !");
							if (status == 1) {
								if (fromLogin) {
									GarrerenGameSDKGui.OnLoginSuccess();
								} else {
									GarrerenGameSDKGui.OnRegistSuccess();
								}
								RegistActivity.this.finish();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										RegistActivity.this);
								final String text;
								// Codes -1, -2 and -5 get fixed messages. Any other status is
								// shown as the number followed by info, e.g. status -7 with info
								// "busy" gives "-7 busy".
								switch (status) {
								case -1:
									text = "用户名格式错误:";
									break;
								case -2:
									text = "密码格式错误";
									break;
								case -5:
									text = "用户名已被注册";
									break;
								default:
									text = "" + status + " " + info;
									break;
								}
								builder.setMessage("注册失败:" + text);
								builder.setNeutralButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create();
								builder.show();
							}
						}
					});
		} else {
			Toast.makeText(RegistActivity.this, "两次输入的密码不相同",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing all SMSSDK handlers keeps the one registered for the code request, which holds
		// this activity's dialog, from running after the screen is gone.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	/**
	 * Back finishes without notifying GarrerenGameSDKGui; other keys return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// return value 表示该按键已经被消费掉，不再往下传，即onBackPressed（）将不会执行
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
