/*
 * Verifies a user by a six-digit code sent over SMS before moving on to the password change
 * screen. onCreate generates the code and sends it for the given userid. It then starts a timer
 * that ticks each second and polls the static pinflag, which updateMessageBox sets when an
 * incoming message holds the code, so verification can run on its own. After 60 seconds without a
 * match the resend button appears. The code lives in the static pin field and, once sent, in
 * Global.pin, which verification compares with the text in the code field.
 */
package com.dorvotia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.SendSMSResponse;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyIdActivity extends ActionBarActivity {

	/**
	 * INTERVAL and TIMEOUT are in milliseconds, so with these values the timer task runs at most
	 * 60 times before it gives up.
	 */
	static final long INTERVAL = 1000;// 1 seconds // how often to fire the
										// method
	static final long TIMEOUT = 60000;// 1 minutes // how long to wait before
										// showing the resend button

	private TextView actionBarTitle;

	/**
	 * Static so that the static updateMessageBox can match incoming text against it;
	 * openMainActivity resets it to 0.
	 */
	private static int pin;

	private TextView verificationcode;
	private static TextView messageBox;
Button btresend;
	Button btverify;
	/**
	 * Static so updateMessageBox can fill it in; onDestroy clears it only while it still belongs
	 * to the instance being destroyed.
	 */
	private static EditText verifiedPin;

	private SendSMSResponse sendSmsResponse;
	private static ProgressDialog progressbar;
	private long elapsed = 0;
	private static String your, appname, codeis;
	private static String space = " ";
	/**
	 * Set to 1 by updateMessageBox once a message contains the code; the timer task polls it, and
	 * openMainActivity and openRegistrationActivity reset it to 0.
	 */
	private static int pinflag = 0;
	private int isProcess;

	private String userid;
	private static Runnable runnable = null;

	private static Handler handler;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		Global.AssignGlobalVariables(this);

		// A code is generated and sent only when a userid extra is present; otherwise the screen
		// shows without sending anything.
		if (getIntent().getExtras().containsKey("userid")) {

			userid = getIntent().getExtras().getString("userid");
			if (Global.ConnectionDetector.isInternetAvailble()) {
				sendVerifyCode();
			} else {
				Toast.makeText(getApplicationContext(), Constant.Neterror,
						Toast.LENGTH_LONG).show();
				// When offline, the user is sent back to registration and this screen finishes.
				openRegistrationActivity();
			}
		}
		your = getResources().getString(R.string.Verification_sms_your);
		appname = getResources().getString(R.string.app_name);
		codeis = getResources().getString(
				R.string.Verification_sms_verificationcodeis);

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_acitivity, null);
		actionBarTitle = (TextView) mCustomView.findViewById(R.id.title);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);

		verificationcode = (TextView) findViewById(R.id.verificationcode);
		btverify = (Button) findViewById(R.id.btverify);
		verifiedPin = (EditText) findViewById(R.id.code);

		 btresend = (Button) findViewById(R.id.btresend);

		// checks every second whether the pin arrived, until the timeout
		final TimerTask t = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread, so elapsed only counts ticks; verification and
				// setvisible move their work to the UI thread themselves.
				elapsed += INTERVAL;
				if (elapsed >= TIMEOUT) {
					cancel();
					if (progressbar != null) {
						progressbar.dismiss();
						progressbar.cancel();
					}
					// At the deadline, a code found on the very last tick is still verified;
					// otherwise the resend button is shown.
					if (pinflag == 1)
						verification();
					else
						setvisible();
				} else {
					if (pinflag == 1) {
						// Cancelling first stops later ticks from calling verification a second
						// time.
						cancel();
						verification();
					}
				}
			}
		};

		timer = new Timer();
		timer.scheduleAtFixedRate(t, INTERVAL, INTERVAL);

		btresend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Resending restarts this activity with the same userid, and its onCreate
				// generates and sends a new code; finish closes the old instance.
				Intent send = new Intent(getApplicationContext(),VerifyIdActivity.class);
				send.putExtra("userid", userid);
				startActivity(send);
				finish();
			}
		});
		btverify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verification();
			}
		});

	}

	public static int generatePin() throws Exception {
		SecureRandom generator = new SecureRandom();
		// nextInt(900000) yields 0 to 899999, so num lies between 100000 and 999999 and always has
		// six digits; for example 0 gives 100000 and 899999 gives 999999.
		int num = generator.nextInt(900000) + 100000;
		if (num < 100000 || num > 999999) {
			num = generator.nextInt(900000) + 100000;
			if (num < 100000 || num > 999999) {
				throw new Exception("Unable to generate PIN at this time..");
			}
		}
		return num;
	}

	private void sendVerifyCode() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Global.pin stays empty until the send completes, so verification cannot match
				// before the code is published; pin is generated here on the UI thread before
				// doInBackground reads it.
				Global.pin = "";
				try {
					pin = generatePin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// pin + "" turns the number into its decimal text, so 123456 becomes "123456".
					sendSmsResponse = JsonUtils.sendsms(pin + "", userid);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				Global.pin = pin + "";
				// A missing response, a null result or an empty result array is reported as the
				// network error; otherwise the first result string is shown unless it is exactly
				// "success".
				String sent = sendSmsResponse == null || sendSmsResponse.result == null || sendSmsResponse.result.length == 0
						? Constant.Neterror : sendSmsResponse.result[0];
				if (!sent.equals("success"))
					Toast.makeText(getApplicationContext(), sent, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	public static void updateMessageBox(String msg) {
		if (verifiedPin != null)
			if (msg.contains(pin + "".trim())) {
				verifiedPin.setText(pin + "".trim());
				pinflag = 1;

			}
	}

	private void openMainActivity() {
		pinflag = 0;
		pin = 0;
		Intent intent = new Intent(VerifyIdActivity.this,
				ChangePasswordActivity.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
		finish();
	}

	private void openRegistrationActivity() {
		VerifyIdActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pinflag = 0;
				Global.mobileNo = "";
				startActivity(new Intent(VerifyIdActivity.this,
						RegistrationActivity.class));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling task so it cannot call verification or setvisible after the activity
		// is gone.
		timer.cancel();
		// A resend starts a new instance that reassigns the static field before this one is
		// destroyed, so the context check keeps the new instance's field intact.
		if (verifiedPin != null && verifiedPin.getContext() == this)
			verifiedPin = null;
		if (progressbar != null && progressbar.isShowing()) {
			progressbar.dismiss();
		}
	}

	public void verification() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				String smspin = verifiedPin.getText().toString().trim();
				// An empty entry never matches, even while Global.pin is still empty during
				// sending.
				if (!smspin.isEmpty() && smspin.equals(Global.pin)) {
					Global.pin = "";
					SharedPreferences.Editor editor = Global.sharedPreferences
							.edit();
					// Global.pin was just cleared, so the empty string is what gets stored under
					// Constant.pin.
					editor.putString(Constant.pin, Global.pin);
					editor.commit();
					openMainActivity();
				} else {
					Toast.makeText(getApplicationContext(),
							"Check Massage for verification", Toast.LENGTH_LONG)
							.show();

				}

			}
		});

	}
	
	public void setvisible() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				btresend.setVisibility(View.VISIBLE);
				
			}});
	}
}
