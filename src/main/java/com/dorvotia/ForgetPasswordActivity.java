/*
 * Starts password recovery. The user enters a registered phone number or email, and SendPassword
 * asks the server through JsonUtils.CheckUser whether it exists. On success, VerifyIdActivity
 * opens with that text as its "userid" extra; a failed check marks the input field instead. Back
 * always returns to a fresh LoginActivity.
 */
package com.dorvotia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.RegisterResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends ActionBarActivity {
    ActionBar mActionBar;
    RegisterResponse registerresponce;
    TextView actionBarTitle,textdescription;
    EditText etemail;
    Button submitemail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        getSupportActionBar().hide();
        submitemail=(Button)findViewById(R.id.submitemail);
        etemail=(EditText)findViewById(R.id.etemail);
        textdescription=(TextView)findViewById(R.id.textdescription);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.loginactionbar, null);
        actionBarTitle = (TextView) mCustomView.findViewById(R.id.title);
        actionBarTitle.setText("Forget Password");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // Check the entered phone number or email on button click
        submitemail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Clears the error left by the previous attempt before checking again.
                etemail.setError(null);
                // An empty string always has a length under 9, so this is true only for blank
                // input. Any non-blank text, however short, goes to the server.
                if(etemail.getText().toString().trim().equals("")&&etemail.getText().toString().trim().length()<9)
                {

                    etemail.setError("Please Insert Registed Phone number or email");
                }else {
                        SendPassword();
                }
            }

        });

    }
    // validate your email address format
    protected boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
    // Check the user with the server and open the verification screen
    protected void SendPassword() {
        // A dialog that cannot be cancelled covers the call: the network request runs in
        // doInBackground, and the UI work comes back to the main thread in onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressbar;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressbar = new ProgressDialog(ForgetPasswordActivity.this);
                    progressbar.setMessage("User Registration...");
                    progressbar.setIndeterminate(false);
                    progressbar.setCancelable(false);
                    progressbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread; the reply goes into the activity field that
                // onPostExecute reads.
                registerresponce = JsonUtils.CheckUser(etemail.getText().toString());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if (progressbar != null) {
                        progressbar.dismiss();
                    }
                    if(registerresponce!=null) {
                        // Success is matched case-insensitively here. A null response leaves the
                        // screen unchanged with no message, and a null result throws inside the
                        // try, where it is only printed.
                        if (registerresponce.result.toLowerCase().contains("success")) {
                            Intent intent = new Intent(getApplicationContext(),VerifyIdActivity.class);
                            // The entered text itself, not an id returned by the server, becomes
                            // the "userid" extra that VerifyIdActivity receives.
                            intent.putExtra("userid",etemail.getText().toString());
                            startActivity(intent);
                            finish();
                        } else {
                            etemail.setError("Phone number or email not valid");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    /**
     * LoginActivity finishes itself when it opens this screen, so Back starts it again instead of
     * leaving the app. The superclass is not called, so this activity closes only through
     * finish().
     */
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(i);
        finish();
    }
}
