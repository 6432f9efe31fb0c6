/*
 * Runs a sign-up screen that fetches a country list from a web service into a spinner, preselects
 * the country matching the device locale, checks the mobile, email and password fields, and then
 * submits the registration in the background. On a success reply it opens the verification screen.
 * One background task serves both calls. The webservice field picks which call runs, and the
 * countrylist and registerresponce fields carry each result from the background step to the
 * completion step. A country can only be chosen once the list has loaded and its adapter is
 * attached, and registration is refused while no country is selected.
 */
package com.dorvotia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorvotia.json.CountryDetail;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.RegisterResponse;
import com.dorvotia.utils.AppController;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;
import com.dorvotia.utils.SpinAdapter;
import com.dorvotia.utils.TypeOfData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends ActionBarActivity
{
    /**
     * Built when the country list finishes loading; the selection listener reads items from it, so
     * it is set before any selection can fire.
     */
    private SpinAdapter adaptercountry;
    Spinner spcountry;
    private CountryDetail[] countrylist;
    /**
     * 0 fetches the country list and 1 submits the registration; any other value makes the task do
     * nothing in the background and nothing on completion.
     */
    int webservice = 0;
    /**
     * Stays null until the loaded list fires a selection; the register click treats null as
     * invalid without showing any message for it.
     */
    CountryDetail selectedcountry;
    /**
     * country holds the locale's display country name, used only to preselect the spinner;
     * mobilenumber is never assigned here.
     */
    String country, mobilenumber;
    RegisterResponse registerresponce;
    private Button register;
    private Button accept;
    private Button reject;
    private EditText mobileNo;
    private EditText etmail;
    private EditText etpassword;
    private TextView countryCode;
    private TextView title;
    private TextView description;
    private EditText etreferral;
    TextView txtisd;
    Button btregister;
    String macAddress;
    private TextView signin;
    ImageView ivflag;
    CheckBox cbshowpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration);

        //get mac address of device
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();

        // Read once when the screen is created and sent as the last argument of the registration
        // call.
        macAddress = wInfo.getMacAddress();

        etmail = (EditText) findViewById(R.id.etemail);
        mobileNo = (EditText) findViewById(R.id.etmobile);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etreferral = (EditText) findViewById(R.id.etreferral);
        spcountry = (Spinner) findViewById(R.id.spcountry);
        txtisd = (TextView) findViewById(R.id.txtisd);
        btregister = (Button) findViewById(R.id.btregister);
              // For an English locale with country US this yields "United States", which the
              // completion step then matches against the loaded country names.
              country = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();

        signin = (TextView) findViewById(R.id.txtsignin);

        ivflag = (ImageView) findViewById(R.id.ivflag);

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back behaviour, which opens the login screen and finishes this one.
                onBackPressed();
            }
        });


        cbshowpassword = (CheckBox) findViewById(R.id.cbshowpassword);

        cbshowpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Removing the transformation shows the password as plain text; unchecking
                // restores the masking.
                if(isChecked) {
                          etpassword.setTransformationMethod(null);
                } else{
                           etpassword.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

          //get country list
          if (Global.ConnectionDetector.isInternetAvailble())
          {
              webservice = 0;
              callWebservice();
          } else {
              // With no list loaded, selectedcountry stays null, so every register attempt fails
              // validation until the screen is recreated.
              Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
          }

        spcountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedcountry = (CountryDetail) adaptercountry.getItem(position);
                // A country_code of 91 displays " +91", with the leading space and plus added
                // here.
                txtisd.setText(" +" + selectedcountry.country_code);

                ImageLoader imageLoader = AppController.getInstance().getImageLoader();

                // Volley may call onResponse at once with a null bitmap when the image is not
                // cached, and then again once it downloads; the null check skips that first call.
                imageLoader.get(selectedcountry.country_icon,new ImageLoader.ImageListener()
                {
                    // Failures are ignored, so the flag keeps whatever image it showed before.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if(response.getBitmap() != null) {
                            ivflag.setImageBitmap(response.getBitmap());
                        }
                    }
                });



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so each invalid field gets its own error
                // marker in a single tap.
                boolean flag = true;

                if(selectedcountry == null)
                    flag =false;

                if(mobileNo.getText().toString().length() == 0)
                {
                    flag = false;
                    mobileNo.setError("Enter Mobile Number!");
                }
                else if(mobileNo.getText().toString().length() > 0 && mobileNo.getText().toString().length() < 10)
                {
                    flag = false;
                    mobileNo.setError("Enter Valid Mobile Number!");
                }

                if (!isValidEmail(etmail.getText().toString().trim()))
                {
                    flag = false;
                    etmail.setError("Enter valid Email id");

                }

                // Trimmed length must be 6 to 10 inclusive: "abc12" (5) fails, "abcdef" (6)
                // passes. The background call also sends the trimmed value.
                if(etpassword.getText().toString().trim().length() < 6 || etpassword.getText().toString().trim().length() > 10)
                {
                    etpassword.setError("Password character should be beetween 6 to 10 character!");
                    flag = false;
                }

                if(flag)
                {
                    if (Global.ConnectionDetector.isInternetAvailble())
                    {
                        // Selects the registration call. callWebservice reads this value both in the
                        // background and on completion.
                        webservice = 1;
                        callWebservice();
                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }
                }

            }
        });


    }

    protected boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    /**
     * Shows a blocking dialog, runs the call chosen by webservice off the main thread, then
     * applies the result on the main thread.
     */
    public void callWebservice() {

        AsyncTask<Void, Void, Void> bindlist = new AsyncTask<Void, Void, Void>() {

            private ProgressDialog progressbar;

            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // The dialog cannot be cancelled, so the screen stays blocked until completion
                    // dismisses it.
                    progressbar = new ProgressDialog(RegistrationActivity.this);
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
                switch (webservice) {
                    case 0:
                        countrylist = JsonUtils.getCountry();
                        break;
                    case 1:
                        // Sends the country's name rather than its code, the trimmed field values,
                        // and the address read in onCreate.
                        registerresponce = JsonUtils.insertAppUser(selectedcountry.country_name,etmail.getText().toString().trim(),etpassword.getText().toString().trim(),mobileNo.getText().toString().trim(),etreferral.getText().toString().trim(),macAddress);
                        break;

                    default:
                        break;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                try {
                    // The result is applied only inside this block, so it is handled only when the
                    // dialog was created successfully.
                    if (progressbar != null) {
                        progressbar.dismiss();
                       switch (webservice) {
                            case 0:
                                // Attaching the adapter makes the spinner fire a selection for its
                                // first item, which sets selectedcountry even when no locale match
                                // follows.
                                adaptercountry = new SpinAdapter(RegistrationActivity.this, android.R.layout.simple_spinner_item, countrylist, TypeOfData.Country);

                                spcountry.setAdapter(adaptercountry);
                                if (countrylist.length == 0)
                                    Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();

                                // Matches when the locale name contains the list name, ignoring
                                // case and outer spaces. Each match moves the selection, so the
                                // last matching index wins; for example "United States" against
                                // ["India", "United States"] selects index 1.
                                for(int i =0; i < countrylist.length; i++)
                                {
                                    if (country.toLowerCase().trim().contains(countrylist[i].country_name.toLowerCase().trim()))
                                    {
                                        spcountry.setSelection(i);
                                        adaptercountry.notifyDataSetChanged();
                                    }
                                }

                                break;
                            case 1:
                                // A null or empty result means the request failed, which the user is told.
                                if(registerresponce != null && registerresponce.result != null && !registerresponce.result.equals(""))
                                {
                                  // A case-sensitive substring test: any result containing
                                  // "success" proceeds, and any other text is shown to the user as
                                  // the server's message.
                                  if(registerresponce.result.contains("success"))
                                  {
                                      openVerifyActivity();
                                  }
                                    else  {
                                      Toast.makeText(getApplicationContext(),registerresponce.result, Toast.LENGTH_LONG).show();
                                
                                     }
                                }
                                else
                                    Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPostExecute(result);
            }
        };
        bindlist.execute();
    }

   /**
    * Passes the mobile number untrimmed and the email trimmed under the keys "mobile" and "email".
    * It then finishes this screen so that back does not return to the filled form.
    */
   protected void openVerifyActivity()
    {
        Intent intent = new Intent(RegistrationActivity.this,VerifyActivity.class);
        intent.putExtra("mobile",mobileNo.getText().toString());
        intent.putExtra("email",etmail.getText().toString().trim());
        startActivity(intent);
        finish();

    }

    /**
     * Replaces the default back behaviour, so leaving always lands on the login screen and removes
     * this one from the stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
