/*
 * Signs a user in by mobile number and password. onCreate loads shared state into Global and jumps
 * straight to MainActivity if a user id is already known. Otherwise the form is validated, and
 * login calls JsonUtils.Login off the main thread, sending the device's Wi-Fi MAC address. A reply
 * containing "success" stores the user id and mobile number in both Global and shared preferences,
 * then opens MainActivity. The forgot-password link and onClick hand off to other screens and
 * finish this one.
 */
package com.dorvotia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.LoginResponse;
import com.dorvotia.utils.AppController;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

public class LoginActivity extends ActionBarActivity {
    Button login;
    EditText user,password;
    String macAddress;
    LoginResponse loginresponse;
    TextView txtforgot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        // Runs before Global.Userid and Global.sharedPreferences are read anywhere in this class.
        Global.AssignGlobalVariables(this);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        // Read once here and sent with every login attempt made from this screen.
        macAddress = wInfo.getMacAddress();
        // finish() does not end onCreate, so the views and listeners below are still set up before
        // the activity closes.
        if(Global.Userid!=null && !Global.Userid.equals("")){
            Intent i=new Intent(getApplicationContext(),MainActivity.class);
            startActivity(i);
            finish();
        }
        // Empties the cache of the request queue held by AppController each time this screen is
        // created.
        AppController.getInstance().getRequestQueue().getCache().clear();
        user=(EditText)findViewById(R.id.etmobile);
        password=(EditText)findViewById(R.id.etpassword);
        login=(Button)findViewById(R.id.btlogin);
        txtforgot=(TextView)findViewById(R.id.txtforgot);
        txtforgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(getApplicationContext(),ForgetPasswordActivity.class);
                startActivity(i);
                finish();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean iFlag=true;
                // Both checks run on every click, so an empty number and a bad password are
                // flagged together. An empty password gets "Password required!", while one under 6
                // characters after trimming, such as "  abc  " (3), gets "Invalid Password!".
                if (user.getText().toString().length()<=0) {
                    iFlag=false;
                    user.setError("Mobile number required");
                }
                if (password.getText().toString().contentEquals("")) {
                    iFlag=false;
                    password.setError("Password required!");
                } else if (password.getText().toString().trim().length()<6) {
                    iFlag=false;
                    password.setError("Invalid Password!");
                }
                if(iFlag) {
                    if (Global.ConnectionDetector.isInternetAvailble()) {
                        login();
                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror,Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        ActionBar mActionBar = getSupportActionBar();

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.actionbar_acitivity, null);

        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText("Login");
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);



        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
    }



    public void login() {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressbar;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressbar = new ProgressDialog(LoginActivity.this);
                    progressbar.setMessage("Getting Data...");
                    progressbar.setIndeterminate(false);
                    progressbar.setCancelable(false);
                    progressbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Sends the trimmed number and password; the same trimmed number is what gets
                // saved on success.
                loginresponse = JsonUtils.Login(user.getText().toString().trim(), password.getText().toString().trim(),macAddress);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // A null response shows nothing, and only the dialog is dismissed. Success is
                // matched case-sensitively on the result text, and any other result is shown as
                // the error.
                if(loginresponse!=null && !loginresponse.result.equals("")) {
                    if (loginresponse.result.contains("success")) {
                        Toast.makeText(getApplicationContext(), "Login Successfully", Toast.LENGTH_LONG).show();
                        // The id and number are set in Global for the current run. They are also
                        // written under the Constant.ID and Constant.mobileNo keys with commit(),
                        // which writes synchronously before MainActivity starts.
                        SharedPreferences.Editor editor = Global.sharedPreferences.edit();
                        Global.Userid=loginresponse.userid;
                        Global.mobileNo=user.getText().toString().trim();
                        editor.putString(Constant.mobileNo, user.getText().toString().trim());
                        editor.putString(Constant.ID,loginresponse.userid);
                        editor.commit();
                        Intent i=new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),loginresponse.result,Toast.LENGTH_LONG).show();

                    }
                }
                try {
                    if (progressbar != null) {
                        progressbar.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }
    /**
     * Opens RegistrationActivity and closes this screen; the view argument is not used.
     */
    public void onClick(View view) {
        Intent i=new Intent(getApplicationContext(),RegistrationActivity.class);
        startActivity(i);
        finish();
    }
}
