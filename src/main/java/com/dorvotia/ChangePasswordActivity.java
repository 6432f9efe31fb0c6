/*
 * Lets a user set a new password for the account id passed in the "userid" intent extra. Both
 * fields are checked locally first. resetPassword then sends the new password through JsonUtils on
 * a background thread, and a reply containing "success" leads to LoginActivity. A checkbox toggles
 * whether both fields show their text.
 */
package com.dorvotia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.RegisterResponse;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

public class ChangePasswordActivity extends ActionBarActivity {
    EditText etpass,etvpass;
    Button btfinish;
    CheckBox cbshowpassword;
    String userid;
    RegisterResponse registerresponce;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepass);

        // getExtras() must be non-null, so the activity has to be started with at least one extra.
        // If "userid" is absent, userid stays null and is still passed to the reset call.
        if(getIntent().getExtras().containsKey("userid")){
            userid=getIntent().getExtras().getString("userid");
        }

        etpass=(EditText)findViewById(R.id.etpass);
        etvpass=(EditText)findViewById(R.id.etvpass);
        btfinish=(Button)findViewById(R.id.btfinish);
        cbshowpassword=(CheckBox)findViewById(R.id.cbshowpassword);
        cbshowpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A null transformation shows plain characters, and a new
                // PasswordTransformationMethod masks them again; both fields are always switched
                // together.
                if(b){
                    etpass.setTransformationMethod(null);
                    etvpass.setTransformationMethod(null);
                }else{
                    etpass.setTransformationMethod(new PasswordTransformationMethod());
                    etvpass.setTransformationMethod(new PasswordTransformationMethod());

                }
            }
        });

        btfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean iFlag=true;
                // The trimmed length must be 6 to 10 inclusive, so "abc12" (5) and "abcdefghijk"
                // (11) fail. The match with the confirm field is checked only when the length
                // passes, so at most one error appears per click.
                if(etpass.getText().toString().trim().length()<6||etpass.getText().toString().trim().length()>10){
                    etpass.setError("Password character should be beetween 6 to 10 character!");
                   iFlag=false;

                }else{
                    if(!etpass.getText().toString().trim().equals(etvpass.getText().toString().trim()))
                    {
                        etvpass.setError("Password not Mattch");
                        iFlag=false;
                    }
                }
                if(iFlag){
                    // resetPassword is started only when both checks passed and a connection is
                    // reported; otherwise the shared network error text is shown.
                    if(Global.ConnectionDetector.isInternetAvailble()){
                        resetPassword();
                    }else{
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

    }
    public void resetPassword() {
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressbar;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    progressbar = new ProgressDialog(ChangePasswordActivity.this);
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
                // Runs on a worker thread and stores the reply in the activity field, which
                // onPostExecute reads back on the main thread.
                registerresponce = JsonUtils.Resetpassword(userid,etpass.getText().toString());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                try {
                    if (progressbar != null) {
                        progressbar.dismiss();
                        // The reply is acted on only when the dialog was created. A null or empty
                        // result is reported as a network error. Any other result without
                        // "success" (case-sensitive) is shown to the user as is.
                        if(registerresponce!=null && registerresponce.result!=null && !registerresponce.result.equals("")) {
                            if (registerresponce.result.contains("success")) {
                               openMainActivity();
                            } else {
                                Toast.makeText(getApplicationContext(), registerresponce.result, Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(aVoid);
            }
        }.execute();
    }
    /**
     * Shows a confirmation toast, opens LoginActivity and finishes this screen, so Back does not
     * return to it.
     */
    protected void openMainActivity() {
        Toast.makeText(getApplicationContext(),"Password Change Successfully", Toast.LENGTH_LONG).show();

        Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
