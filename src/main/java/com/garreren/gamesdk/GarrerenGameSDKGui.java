/*
 * Keeps one static listener per screen kind and starts the matching activity; that activity later
 * calls the matching On...Success, which hands the result to the stored listener.
 */
package com.garreren.gamesdk;

import android.app.Activity;
import android.content.Intent;

import com.garreren.gamesdk.activity.LoginActivity;
import com.garreren.gamesdk.activity.RegistActivity;
import com.garreren.gamesdk.activity.RestorePassActivity;
import com.garreren.gamesdk.core.IListener;
import com.garreren.gamesdk.core.ILoginActionListener;

/**
 * What a game calls to open the SDK's screens. Each screen reports its success here, and the
 * listener the game gave when it opened that screen hears it.
 */
public class GarrerenGameSDKGui {

	/**
	 * Each Show call replaces the earlier listener of its kind, and On...Success calls it without
	 * a null check, so a Show must come first.
	 */
	private static ILoginActionListener loginListener;
	private static IListener registListener;
	private static IListener changePassListener;

	public static void ShowLogin(Activity activity, ILoginActionListener listener) {
		loginListener = listener;
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}

	public static void ShowRegist(Activity activity, IListener listener) {
		registListener = listener;
		activity.startActivity(new Intent(activity, RegistActivity.class));
	}

	public static void ShowRestorePass(Activity activity, IListener listener) {
		changePassListener = listener;
		activity.startActivity(new Intent(activity, RestorePassActivity.class));
	}

	/** The card is the username of the account that logged in. */
	public static void OnLoginSuccess() {
		// Reads the username GarrerenGameSDK cached on its last status-1 answer, so this must
		// follow a successful login or registration.
		loginListener.Callback(true, GarrerenGameSDK.GetUsername());
	}

	public static void OnRegistSuccess() {
		registListener.Callback();
	}

	public static void OnChangePassSuccess() {
		changePassListener.Callback();
	}
}
