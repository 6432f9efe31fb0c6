/*
 * Confirms a mobile number by sending a random six-digit PIN through JsonUtils.sendsms, then
 * matching it against what the user types or what updateMessageBox finds in message text. The PIN,
 * the PIN field and pinflag are static so that updateMessageBox can run without an instance. When
 * it sets pinflag to 1, the once-a-second timer task calls verification. A match clears the stored
 * PIN, saves the mobile number and opens LoginActivity. After a minute without a match the resend
 * button appears, and pressing it restarts this screen, which sends a new PIN.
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyActivity extends ActionBarActivity
{
	/**
	 * Last generated PIN, reset to 0 after a successful verification.
	 */
	private static int pin;
	private static String appname, your, codeis;
	private static String space = " ";
	private static TextView messageBox;
	private static Runnable runnable;
	private static Handler handler;
	private static ProgressDialog progressbar;
	/**
	 * Set to 1 by updateMessageBox when a message contains the PIN; the timer task checks it on
	 * every tick.
	 */
	private static int pinflag = 0;
	private static EditText verifiedPin;
	private String mobileno;
	private String email;	
	private TextView verificationcode;
	Button btverify;
	Button btresend;
	private SendSMSResponse sendSmsResponse;
	private int isProcess;
	private TextView actionBarTitle;
	private long elapsed = 0;
	/**
	 * One minute. With a one-second INTERVAL, the task gives up on its 60th tick.
	 */
	static final  long TIMEOUT = 1000 * 60 * 1;
	static final long INTERVAL = 1000;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		Global.AssignGlobalVariables(this);
		// Without a mobile extra no code is sent. Without a connection, the user is sent back to
		// registration.
		if(getIntent().getExtras().containsKey("mobile"))
		{
			mobileno = getIntent().getExtras().getString("mobile");
			if(getIntent().getExtras().containsKey("email"))
			{
				email = getIntent().getExtras().getString("email");
			}
			if(Global.ConnectionDetector.isInternetAvailble())
			{
				sendVerifyCode();			
			}
			else
			{
				Toast.makeText(getApplicationContext(), Constant.Neterror,Toast.LENGTH_LONG).show();
				openRegistrationActivity();
			}
		}
	    
	    your = getResources().getString(R.string.Verification_sms_your);
	    appname = getResources().getString(R.string.app_name);
	    codeis = getResources().getString(R.string.Verification_sms_verificationcodeis);
	    
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
 		mActionBar.setDisplayShowTitleEnabled(false);
		
		
		LayoutInflater mInflater =LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar_acitivity, null) ;
        
        actionBarTitle = (TextView) mCustomView.findViewById(R.id.title);
		 
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		verificationcode=(TextView)findViewById(R.id.verificationcode);

		btverify=(Button)findViewById(R.id.btverify);
		btresend=(Button)findViewById(R.id.btresend);
		
		verifiedPin=(EditText)findViewById(R.id.code);
		
		// polls once a second for the received PIN; shows resend after the timeout
		TimerTask timertask = new TimerTask() {
			
			@Override
			public void run() 
			{
				// Runs on the Timer's own thread, which is why verification and setvisible post
				// their work to the UI thread.
				elapsed = elapsed + INTERVAL;
				if(elapsed>=TIMEOUT)
				{
					// On timeout the task stops and closes the progress dialog if there is one. A
					// PIN that arrived by the last tick is still verified; otherwise the resend
					// button is shown.
					this.cancel();
					if(progressbar!=null)
					{
						progressbar.dismiss();
						progressbar.cancel();
					}
					if(pinflag==1)
					{							
						verification();							
					}
					else
					{
						setvisible();
					}
				}
				else
				{
					if (pinflag == 1)
					{
						// The PIN arrived before the timeout, so polling stops and verification
						// runs once.
						this.cancel();
						verification();
					}
				}
			}
		};
		timer = new Timer();
		// First tick after one second, then one every second.
		timer.scheduleAtFixedRate(timertask,INTERVAL,INTERVAL);
		
		btresend.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// Restarts this activity with the same extras, which sends a fresh PIN, and closes
				// the current one.
				Intent intent=new Intent(getApplicationContext(),VerifyActivity.class);
				intent.putExtra("mobile",mobileno);
				intent.putExtra("email", email);
				startActivity(intent);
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

	/**
	 * nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit value from 100000 to
	 * 999999.
	 */
	public static int generatePin() throws Exception
	{
		int pinNumber = 0;
		Random generator = new SecureRandom();

		pinNumber = generator.nextInt(900000) + 100000;
		if (pinNumber < 100000 || pinNumber > 999999)
		{
			pinNumber = generator.nextInt(900000) + 100000;
			if (pinNumber < 100000 || pinNumber > 999999)
			{
				throw new Exception("Unable to generate PIN at this time..");
			}
		}
		return pinNumber;
	}

	private void sendVerifyCode()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Cleared before sending so that the old PIN cannot match while the SMS request is
				// in flight.
				Global.pin = "";
				try
				{
					// If generation throws, pin keeps its previous value.
					pin = generatePin();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void ...voids)
			{
				try
				{
					sendSmsResponse = JsonUtils.sendsms(""+pin,mobileno,email);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				super.onPostExecute(aVoid);
				// Published and saved under Constant.pin after the request finishes, even when
				// sending failed.
				Global.pin = "" + pin;

				SharedPreferences.Editor edit;
				edit = Global.sharedPreferences.edit();
				edit.putString(Constant.pin,Global.pin);
				edit.commit();
				// Uses the first result entry, or the network error text when the response or its
				// result is missing or empty. Any value other than "success" is shown as a toast.
				String sent = sendSmsResponse == null || sendSmsResponse.result == null || sendSmsResponse.result.length == 0
						? Constant.Neterror : sendSmsResponse.result[0];
				if (!sent.equals("success"))
					Toast.makeText(getApplicationContext(), sent, Toast.LENGTH_LONG).show();
			}

		}.execute();
	}

	/**
	 * Acts only while a PIN field exists and msg contains the current PIN's digits; it then fills
	 * the field and raises pinflag for the timer task.
	 */
	public static void updateMessageBox(String msg)
	{
		if(verifiedPin != null)
		{
			if(msg.contains(("" + pin).trim()))
			{
				verifiedPin.setText((""+pin).trim());
				pinflag = 1;
			}
		}
	}
		
	/**
	 * Resets the static PIN state so a later screen starts clean, and stores the verified number
	 * both in Global and in SharedPreferences.
	 */
	private void openMainActivity()
	{		
		pinflag=0;
		pin=0;
		Global.mobileNo=mobileno;
		SharedPreferences.Editor edit;
		edit = Global.sharedPreferences.edit();
		edit.putString(Constant.mobileNo,mobileno);
		edit.commit();
		Toast.makeText(getApplicationContext(), "Registration successfully", Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, LoginActivity.class));
		this.finish();		
	}

	private void openRegistrationActivity()
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				
				pinflag=0;			
				startActivity(new Intent(VerifyActivity.this, RegistrationActivity.class));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the polling task so it cannot act on a finished screen.
		timer.cancel();
		// The static field is cleared only when it belongs to this instance, so a newer screen
		// started by resend keeps its own field.
		if (verifiedPin != null && verifiedPin.getContext() == this)
			verifiedPin = null;

		if (progressbar != null && progressbar.isShowing())
		{
			progressbar.dismiss();
		}	
	}
	public void verification()
	{
		   runOnUiThread(new Runnable()
		   {
			@Override
			public void run()
			{
				String smspin=verifiedPin.getText().toString().trim();
				// Empty input is rejected, so a cleared Global.pin can never match an empty field.
				if(!smspin.isEmpty() && smspin.equals(Global.pin))
				{
					Global.pin="";
					SharedPreferences.Editor edit;
					edit = Global.sharedPreferences.edit();
					edit.putString(Constant.pin,Global.pin);
					edit.commit();
					openMainActivity();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Check Massage for verification", Toast.LENGTH_LONG).show();
				}
			}    	   
		   });
    }
	/**
	 * Makes the resend button visible, posting to the UI thread because the timer task calls this
	 * from its own thread.
	 */
	public void setvisible()
	{
		   runOnUiThread(new Runnable()
		   {
			@Override
			public void run()
			{
				btresend.setVisibility(View.VISIBLE);
			}    	   
		   });
    }
}
