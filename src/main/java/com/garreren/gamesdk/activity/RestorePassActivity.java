/*
 * Resets a password using an SMS verification code. The user requests a code for the phone number
 * typed as the username, then submits it with a new password through
 * GarrerenGameSDK.TryChangePass. The code request validates the number, shows a progress dialog
 * and keeps a single SMSSDK event handler that closes the dialog and shows a toast on failure, and
 * onDestroy removes that handler. Status 1 reports the change to GarrerenGameSDKGui and finishes
 * the screen, while any other status shows a dialog and leaves the form open.
 */
package com.garreren.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class RestorePassActivity extends Activity {

	private EditText etUsername;
	private EditText etVerifyCode;
	private EditText etPasswordNew;
	private Button btnChangePass;
	private Button btnGetVerifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_pass);
		
		etUsername = findViewById(R.id.etUsername);
		etVerifyCode = findViewById(R.id.etVerifyCode);
		etPasswordNew = findViewById(R.id.etPasswordNew);
		btnChangePass = findViewById(R.id.btnChangePass);

		etUsername.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());
		etVerifyCode.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());
		etPasswordNew.setOnEditorActionListener(new SwallowEnterOnEditorActionListener());

		btnChangePass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = etUsername.getText().toString();
				final String verifyCode = etVerifyCode.getText().toString();
				final String newPassword = etPasswordNew.getText().toString();

				// The fields are read when the button is tapped, and the code and new password are
				// sent without any local check.
				GarrerenGameSDK.TryChangePass(RestorePassActivity.this, username,
						"", newPassword, verifyCode, new IActionListener() {

							@Override
							public void Callback(int status, String info) {
								if (status == 1) {
									GarrerenGameSDKGui.OnChangePassSuccess();

									RestorePassActivity.this.finish();
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											RestorePassActivity.this);
									String text;
									// Codes -1 to -5 each get a fixed message. Any other status
									// shows the number and info, e.g. status -8 with info
									// "expired" gives "-8 expired" after the failure prefix.
									switch (status) {
									case -1:
										text = "用户格式错误";
										break;
									case -2:
										text = "旧密码格式错误";
										break;
									case -3:
										text = "密码格式错误";
										break;
									case -4:
										text = "用户不存在";
										break;
									case -5:
										text = "旧密码有误";
										break;
									default:
										text = "" + status + " " + info;
										break;
									}
									builder.setMessage("改密失败:" + text);
									// The neutral button only dismisses the dialog, so the user
									// can correct the fields and retry.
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
		
		btnGetVerifyCode = findViewById(R.id.btnGetVerifyCode);
		btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//  提取手机号
				final String phoneNum = etUsername.getText().toString();
				
				// The username field doubles as the phone number; an invalid number stops here
				// with a toast and no SMS request.
				if (!ValidUtil.isMobileNO(phoneNum)) {
					Toast.makeText(RestorePassActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
					return;
				}
				
				final ProgressDialog dialog = ProgressDialog.show(RestorePassActivity.this,"验证码","正在获取验证码...",true);
				// Clearing every handler before registering leaves exactly one registered, so
				// repeated taps do not stack handlers from earlier requests.
				SMSSDK.unregisterAllEventHandler();
				SMSSDK.registerEventHandler(new EventHandler(){
					public void afterEvent(int event,int result,Object data){
						// Runs on every result, so the dialog closes whether or not the code was
						// sent; only the failure toast is moved onto the UI thread.
						dialog.dismiss();
						
						if(result != SMSSDK.RESULT_COMPLETE){
							((Throwable)data).printStackTrace();
							runOnUiThread(new Runnable(){
								public void run(){
									Toast.makeText(RestorePassActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
					
				SMSSDK.getVerificationCode("86", phoneNum);
			}			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the handler that holds this screen's progress dialog so it cannot fire after
		// the activity is destroyed.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	//return value 表示该按键已经被消费掉，不再往下传，即onBackPressed（）将不会执行
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen without telling GarrerenGameSDKGui anything; other keys
			// return false without calling super.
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
