/*
 * Shows a login form prefilled from GarrerenGameSDK's cached username and password, and submits it
 * through GarrerenGameSDK.TryLogin from either the login button or the password field's Go action.
 * The SDK answers through an IActionListener. Status 1 reports success to GarrerenGameSDKGui and
 * finishes this activity, and any other status keeps the screen open with a dialog naming the
 * failure. The register button opens RegistActivity with the fromLogin flag set and closes this
 * screen, so a later registration there is reported as a login.
 */
package com.garreren.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garreren.gamesdk.GarrerenGameSDK;
import com.garreren.gamesdk.GarrerenGameSDKGui;
import com.garreren.gamesdk.R;
import com.garreren.gamesdk.core.IActionListener;
import com.garreren.gsdk.PlatformLib.util.SwallowEnterOnEditorActionListener;

/**
 * Login screen. It prefills the fields from the SDK's cached credentials. On success it notifies
 * GarrerenGameSDKGui and closes itself.
 */
public class LoginActivity extends Activity {

	/**
	 * Tag used when logging key codes from the password field's editor actions.
	 */
	public static String TAG = LoginActivity.class.getSimpleName();
	
	private EditText etUsername;
	private EditText etPassword;
	private Button btnLogin;
	private Button btnRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etUsername = findViewById(R.id.etUsername);
		etPassword = findViewById(R.id.etPassword);
		btnLogin = findViewById(R.id.btnLogin);
		btnRegist = findViewById(R.id.btnRegist);

		etUsername
				.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());		
		// Go on the soft keyboard submits the login. A hardware Enter arriving as
		// IME_ACTION_UNSPECIFIED is consumed without any action, and every other action returns
		// false so the editor's default handling applies.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The event is null when the action did not come from a key press, so it is
				// checked before its key code is logged.
				if (event != null) {
					Log.i(TAG, String.valueOf(event.getKeyCode()));
				}
				if (actionId == EditorInfo.IME_ACTION_GO) {
					onLogin();
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						&& event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		String cacheUsername = GarrerenGameSDK.GetUsername();
		String cachePassword = GarrerenGameSDK.GetPassword();

		// The fields are filled only when both cached values are non-null and non-empty, so a
		// cached username alone is not shown.
		if (null != cacheUsername && !cacheUsername.equals("")
				&& null != cachePassword && !cachePassword.equals("")) {
			etUsername.setText(cacheUsername);
			etPassword.setText(cachePassword);
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = etUsername.getText().toString();
				final String password = etPassword.getText().toString();

				GarrerenGameSDK.TryLogin(LoginActivity.this,username,
						password,new IActionListener() {

							@Override
							public void Callback(int status, String info) {
								// Status 1 is the only success value: the GUI layer is told first,
								// then this screen closes.
								if (status == 1) {
									GarrerenGameSDKGui.OnLoginSuccess();

									LoginActivity.this.finish();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											LoginActivity.this);
									final String text;
									// Codes -1 to -4 get fixed messages. Any other failure shows
									// the raw status and info, e.g. status -9 with info "timeout"
									// reads "-9 timeout" after the failure prefix.
									switch (status) {
									case -1:
										text = "用户名格式错误:";
										break;
									case -2:
										text = "密码格式错误";
										break;
									case -3:
										text = "用户不存在";
										break;
									case -4:
										text = "密码有误";
										break;
									default:
										text = "" + status + " " + info;
										break;
									}

									builder.setMessage("登陆失败:" + text);
									// The single neutral button only dismisses the dialog, leaving
									// the filled form for another attempt.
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
			}

		});

		btnRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fromLogin=true tells RegistActivity to report a successful registration as a
				// login, and finishing here removes the login screen from the back stack.
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromLogin", true);
				Intent intRegist = new Intent(LoginActivity.this,
						RegistActivity.class);
				intRegist.putExtras(bundle);
				LoginActivity.this.startActivity(intRegist);
				LoginActivity.this.finish();
			}
		});
	}
	/**
	 * Runs the same submit-and-report flow as the login button, with the same status codes and
	 * messages, when reached from the password field's Go action.
	 */
	private void onLogin() {
		final String username = etUsername.getText().toString();
		final String password = etPassword.getText().toString();
		
		GarrerenGameSDK.TryLogin(LoginActivity.this,username,
				password,new IActionListener() {
					@Override
					public void Callback(int status, String info) {
						if (status == 1) {
							GarrerenGameSDKGui.OnLoginSuccess();
							LoginActivity.this.finish();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginActivity.this);
							final String text;
							switch (status) {
							case -1:
								text = "用户名格式错误:";
								break;
							case -2:
								text = "密码格式错误";
								break;
							case -3:
								text = "用户不存在";
								break;
							case -4:
								text = "密码有误";
								break;
							default:
								text = "" + status + " " + info;
								break;
							}
							builder.setMessage("登陆失败:" + text);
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
	}
	/**
	 * Back closes the screen without reporting anything to GarrerenGameSDKGui; other keys return
	 * false without calling super.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	//return value 表示该按键已经被消费掉，不再往下传，即onBackPressed（）将不会执行
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
        return false;
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
