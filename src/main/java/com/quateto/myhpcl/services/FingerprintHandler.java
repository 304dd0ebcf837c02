/*
 * Receives fingerprint results for an Activity: startAuth begins a scan if USE_FINGERPRINT is
 * granted, failures write a message into that Activity's errorText view, and success finishes the
 * Activity and opens the given menu intent. The context passed in must be an Activity holding
 * R.id.errorText, since both paths cast it.
 */
package com.quateto.myhpcl.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.quateto.myhpcl.R;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

	private Context context;

	private Intent menuIntent;

	public FingerprintHandler(Context mContext, Intent menuIntent) {

		context = mContext;
		this.menuIntent = menuIntent;
	}

	public void startAuth(FingerprintManager manager,
			FingerprintManager.CryptoObject cryptoObject) {

		CancellationSignal cancellationSignal = new CancellationSignal();

		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

			// Without the permission the scan never starts and no callback fires, so the screen
			// shows no message.
			return;
		}

		manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {

		update("Fingerprint Authentication error\n" + errString, false);
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

		update("Fingerprint Authentication help\n" + helpString, false);
	}

	@Override
	public void onAuthenticationFailed() {

		update("Fingerprint Authentication failed.", false);
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

		((Activity) context).finish();
		// Starts the intent through the Activity just finished; finish only schedules teardown, so
		// the context is still usable here.
		this.context.startActivity(menuIntent);
	}

	public void update(String e, Boolean success) {

		TextView textView = ((Activity) context)
				.findViewById(R.id.errorText);
		textView.setText(e);

		// Every callback here passes false, so the text color changes only when a caller passes
		// true; a null Boolean throws on unboxing.
		if (success) {
			textView.setTextColor(ContextCompat.getColor(context,
					R.color.colorPrimaryDark));
		}
	}
}
