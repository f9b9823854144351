// Stand-in for the outside sign-in helper class: plain dialogs, and the start of a failure's resolution.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	public static Dialog makeSimpleDialog(Activity activity, String text) {
		return new AlertDialog.Builder(activity).setMessage(text)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
		makeSimpleDialog(activity, fallbackErrorMessage).show();
		return false;
	}

	/**
	 * Ignores response, always showing the given text; the real helper chooses its dialog by the
	 * response code.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int response,
			int errorDescription) {
		makeSimpleDialog(activity, activity.getString(errorDescription)).show();
	}
}
