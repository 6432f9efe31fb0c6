/*
 * Runs a settings screen that shows the user's primary and optional second email address and
 * mobile number, lets the user switch SMS and email notifications, and lets the user add and then
 * confirm a second contact. All data comes from the shared Global profile, and notification
 * switches are written back to Global and to Global.sharedPreferences. Adding a contact opens a
 * dialog, then sendVerifyMobileCode or sendVerifyEmailCode makes a six-digit PIN in Global and
 * sends it with the new contact through JsonUtils; on "success" an entry with status "0" is
 * appended to the profile. Tapping that unconfirmed entry opens a PIN dialog that compares the
 * input with the stored PIN and then calls sendVerifymobile or sendVerifyemail, which mark entry 1
 * with status "1". The confirm step depends on the add step having run first, because it reads the
 * PIN and Global.mobile2 or Global.email2 that the add step left behind.
 */
package com.dorvotia;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.json.EmailData;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.MobileData;
import com.dorvotia.json.RegisterResponse;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsUser extends ActionBarActivity{

    /**
     * The views with a 2 suffix show the second contact, and txtsendsms and txtsendemail show
     * where notifications go.
     */
    TextView txtemail,txtmobile,txtemail2,txtmobile2,txtsendsms,txtsendemail;
    Button btmobile,btemail;
    CheckBox cbsms,cbemail;
    /**
     * Shared by all four background tasks; each onPostExecute reads whatever the latest
     * doInBackground stored here and checks its result for "success".
     */
    private RegisterResponse sendSmsResponse;
    /**
     * Set by the add-mobile dialog just before sendVerifyMobileCode starts, then read by that
     * task's background and post-execute steps.
     */
    String newmobilenumber;
    /**
     * Set by the add-email dialog just before sendVerifyEmailCode starts, then read by that task's
     * background and post-execute steps.
     */
    String newemailaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_profile);

        // The custom action bar view carries the "Settings" title, so the default title is hidden,
        // while the up arrow stays enabled and is handled in onOptionsItemSelected.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_acitivity, null);
        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText("Settings");
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);


        txtemail = (TextView) findViewById(R.id.txtemail);
        txtmobile = (TextView) findViewById(R.id.txtmobile);

        txtemail2 = (TextView) findViewById(R.id.txtemail2);
        txtmobile2 = (TextView) findViewById(R.id.txtmobile2);

        txtsendsms = (TextView) findViewById(R.id.txtsendsms);
        txtsendemail = (TextView) findViewById(R.id.txtsendemail);

        btmobile = (Button)findViewById(R.id.btmobile);
        btemail = (Button)findViewById(R.id.btemail);

        cbsms = (CheckBox)findViewById(R.id.cbnotisms);
        cbemail = (CheckBox)findViewById(R.id.cbnotiemail);


        // The flags are the strings "1" or "0", and any value other than "1" leaves the box
        // unchecked. The boxes are set before their listeners are attached below, so this first
        // setChecked does not write back to preferences.
        if(Global.smsnoti.equals("1"))
        {
            cbsms.setChecked(true);
        }

        if(Global.emailnoti.equals("1"))
        {
            cbemail.setChecked(true);
        }

        // Each change updates the in-memory flag and commits it to preferences synchronously, so
        // other code reading Global.smsnoti and a later launch both see the same value.
        cbsms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    Global.smsnoti = "1";
                }
                else
                {
                    Global.smsnoti = "0";
                }

                SharedPreferences.Editor editor = Global.sharedPreferences.edit();
                editor.putString(Constant.smsnoti, Global.smsnoti);
                editor.commit();
            }
        });

        // Same pattern as the SMS box, stored under Constant.emailnoti.
        cbemail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    Global.emailnoti = "1";
                }
                else
                {
                    Global.emailnoti = "0";
                }

                SharedPreferences.Editor editor = Global.sharedPreferences.edit();
                editor.putString(Constant.emailnoti, Global.emailnoti);
                editor.commit();
            }
        });

        // Entry 0 of each list is treated as the primary contact, so both lists need at least one
        // entry or get(0) throws.
        txtemail.setText(Global.profileDetail.email.get(0).address);
        txtmobile.setText(Global.profileDetail.mobile.get(0).number);

        // Html.fromHtml renders the bold label and the line break, so the primary number appears
        // on its own line under the label.
        txtsendsms.setText(Html.fromHtml("<b>Send SMS to : </b>" + "<br>"+ Global.profileDetail.mobile.get(0).number));
        txtsendemail.setText(Html.fromHtml("<b>Send Email Notifications to :</b>" + "<br>" + Global.profileDetail.email.get(0).address));

            // Exactly two entries means a second address exists: it is shown, the add button is
            // hidden, and a status of "0" adds an Unconfirmed suffix. With any other count, such
            // as one, the field is hidden and the add button is shown instead.
            if (Global.profileDetail.email.size() == 2) {
                txtemail2.setVisibility(View.VISIBLE);
                btemail.setVisibility(View.GONE);

                if (Global.profileDetail.email.get(1).status.equals("0")) {
                    txtemail2.setText(Global.profileDetail.email.get(1).address + " Unconfirmed");
                } else {
                    txtemail2.setText(Global.profileDetail.email.get(1).address);
                }

            } else {
                txtemail2.setVisibility(View.GONE);
                btemail.setVisibility(View.VISIBLE);
            }

        // Same rule as the email list: two entries show the second number and hide the add button,
        // and any other count does the reverse.
        if(Global.profileDetail.mobile.size() == 2)
        {
            txtmobile2.setVisibility(View.VISIBLE);
            btmobile.setVisibility(View.GONE);

            if (Global.profileDetail.mobile.get(1).status.equals("0"))
            {
                txtmobile2.setText(Global.profileDetail.mobile.get(1).number + " Unconfirmed");
            }
            else
            {
                txtmobile2.setText(Global.profileDetail.mobile.get(1).number);
            }

        }
        else
        {
            txtmobile2.setVisibility(View.GONE);
            btmobile.setVisibility(View.VISIBLE);
        }




        // The status is read when the tap happens, so after confirmation sets it to "1" further
        // taps do nothing. get(1) is reached only when the view is visible, which requires a
        // second entry.
        txtmobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.profileDetail.mobile.get(1).status.equals("0"))
                {
                    VerityMobile();
                }
            }
        });

        txtemail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.profileDetail.email.get(1).status.equals("0"))
                {
                    VerityEmail();
                }
            }
        });


        btemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEmail();
            }
        });

        btmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMobile();
            }
        });


    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens a dialog for a second address. It stays open with an inline error on bad input and
     * closes only after the code-sending task has been started.
     */
    public void AddEmail()

    {
        final Dialog localnewDialog = new Dialog(this, R.style.hidetitle);
        localnewDialog.setContentView(R.layout.addemail);
        Window window = localnewDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView title = (TextView) localnewDialog.findViewById(R.id.title);

        final Button add, cancel;

        add = (Button) localnewDialog.findViewById(R.id.addemail);
        cancel = (Button) localnewDialog.findViewById(R.id.cancel);
        final EditText etemail2 = (EditText) localnewDialog.findViewById(R.id.etemail2);

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean formsend = true;

                if (!isValidEmail(etemail2.getText().toString().trim())) {
                    formsend = false;
                    etemail2.setError("Enter valid Email id");
                }

                if (formsend) {
                    if (Global.ConnectionDetector.isInternetAvailble()) {
                        // A missing profile or an empty user_id shows Constant.invalidurl and
                        // starts nothing.
                        if (Global.profileDetail != null && !Global.profileDetail.user_id.equals("")) {

                            newemailaddress = etemail2.getText().toString().trim();

                            sendVerifyEmailCode();

                            localnewDialog.cancel();

                        } else {
                            Toast.makeText(getApplicationContext(), Constant.invalidurl, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }

                }

            }


        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                localnewDialog.cancel();
            }
        });


        localnewDialog.show();


    }

    /**
     * Opens a dialog for a second mobile number, following the same flow as AddEmail but with a
     * length check instead of a pattern.
     */
    public void AddMobile()

    {
        final Dialog localnewDialog = new Dialog(this, R.style.hidetitle);
        localnewDialog.setContentView(R.layout.addmobile);
        Window window = localnewDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView title = (TextView) localnewDialog.findViewById(R.id.title);

        final Button add, cancel;

        add = (Button) localnewDialog.findViewById(R.id.addmobile);
        cancel = (Button) localnewDialog.findViewById(R.id.cancel);
        final EditText etmobile = (EditText) localnewDialog.findViewById(R.id.etmobile);

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean formsend = true;

                // Length is counted on the untrimmed text. Empty input gives "Enter Mobile
                // Number!", 1 to 9 characters gives the invalid message, and 10 or more is
                // accepted without any digit check. For example, "98765" is rejected and
                // "9876543210" is accepted.
                if (etmobile.getText().toString().length() == 0) {
                    formsend = false;
                    etmobile.setError("Enter Mobile Number!");
                }

                else if (etmobile.getText().toString().length() > 0 && etmobile.getText().toString().length() < 10) {
                    formsend = false;
                    etmobile.setError("Enter Valid Mobile Number!");
                }

                if (formsend) {
                    if (Global.ConnectionDetector.isInternetAvailble()) {
                        if (Global.profileDetail != null && !Global.profileDetail.user_id.equals("")) {

                            newmobilenumber = etmobile.getText().toString().trim();

                            sendVerifyMobileCode();

                            localnewDialog.cancel();

                        } else {
                            Toast.makeText(getApplicationContext(), Constant.invalidurl, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }

                }

            }


        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                localnewDialog.cancel();
            }
        });


        localnewDialog.show();


    }


    /**
     * Opens the PIN dialog for the unconfirmed second number. A PIN that matches Global.pinmobile
     * leads to sendVerifymobile.
     */
    public void VerityMobile()

    {
        final Dialog localnewDialog = new Dialog(this, R.style.hidetitle);
        localnewDialog.setContentView(R.layout.addmobilepin);
        Window window = localnewDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView title = (TextView) localnewDialog.findViewById(R.id.title);

        final Button add, cancel;

        add = (Button) localnewDialog.findViewById(R.id.verifymobile);
        cancel = (Button) localnewDialog.findViewById(R.id.cancel);
        final EditText etpin = (EditText) localnewDialog.findViewById(R.id.etpin);

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean formsend = true;

                if (etpin.getText().toString().length() == 0) {
                    formsend = false;
                    etpin.setError("Enter PIN Number!");
                }

                else if (!etpin.getText().toString().equals(String.valueOf(Global.pinmobile))) {
                    formsend = false;
                    etpin.setError("Enter Valid PIN Number!");
                }

                if (formsend) {
                    if (Global.ConnectionDetector.isInternetAvailble()) {
                        if (Global.profileDetail != null && !Global.profileDetail.user_id.equals("")) {

                            sendVerifymobile();

                            localnewDialog.cancel();

                        } else {
                            Toast.makeText(getApplicationContext(), Constant.invalidurl, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }

                }

            }


        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                localnewDialog.cancel();
            }
        });


        localnewDialog.show();


    }


    /**
     * Email counterpart of VerityMobile. It checks the input against Global.pinemail and then
     * calls sendVerifyemail.
     */
    public void VerityEmail()

    {
        final Dialog localnewDialog = new Dialog(this, R.style.hidetitle);
        localnewDialog.setContentView(R.layout.addemailpin);
        Window window = localnewDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        TextView title = (TextView) localnewDialog.findViewById(R.id.title);

        final Button add, cancel;

        add = (Button) localnewDialog.findViewById(R.id.verifymobile);
        cancel = (Button) localnewDialog.findViewById(R.id.cancel);
        final EditText etpinemail = (EditText) localnewDialog.findViewById(R.id.etpin);

        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean formsend = true;

                if (etpinemail.getText().toString().length() == 0) {
                    formsend = false;
                    etpinemail.setError("Enter PIN Number!");
                }

                else if (!etpinemail.getText().toString().equals(String.valueOf(Global.pinemail))) {
                    formsend = false;
                    etpinemail.setError("Enter Valid PIN Number!");
                }

                if (formsend) {
                    if (Global.ConnectionDetector.isInternetAvailble()) {
                        if (Global.profileDetail != null && !Global.profileDetail.user_id.equals("")) {

                            sendVerifyemail();

                            localnewDialog.cancel();

                        } else {
                            Toast.makeText(getApplicationContext(), Constant.invalidurl, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), Constant.Neterror, Toast.LENGTH_LONG).show();
                    }

                }

            }


        });


        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                localnewDialog.cancel();
            }
        });


        localnewDialog.show();


    }






    /**
     * nextInt(900000) returns 0 to 899999, and adding 100000 gives 100000 to 999999, so 0 becomes
     * 100000 and 899999 becomes 999999, always six digits. Any exception is passed to the caller,
     * and both callers catch and print it.
     */
    public static int generatePin()throws Exception {
        // Create a secure random number generator
        SecureRandom generator = new SecureRandom();

        // Generate 6 digit integer
        int num = generator.nextInt(900000) + 100000;

        // Make sure that the number is 6 digits long, retrying once,
        // or else we will throw exception
        if (num < 100000 || num > 999999)
        {
            num = generator.nextInt(900000) + 100000;
            if (num < 100000 || num > 999999)
            {
                throw new Exception("Unable to generate PIN at this time..");
            }
        }
        return num;
    }


    /**
     * Sends the new number with a fresh PIN and, on success, records the number as unconfirmed.
     * onPreExecute runs on the UI thread before the background step, so the PIN already exists
     * when it is sent.
     */
    private void sendVerifyMobileCode()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    // If generation throws, the exception is only printed and Global.pinmobile
                    // keeps its earlier value.
                    Global.pinmobile = generatePin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Stored globally because sendVerifymobile later sends Global.mobile2 rather
                    // than this field.
                    Global.mobile2 = newmobilenumber;
                    // Concatenating with "" turns the int PIN into its decimal string, for example
                    // 482913 into "482913".
                    sendSmsResponse = JsonUtils.addnewnumber(newmobilenumber, Global.pinmobile + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                // A failed request, an exception or a non-success result leaves the screen and
                // profile unchanged and shows no message.
                if (sendSmsResponse != null && "success".equals(sendSmsResponse.result))
                {
                    txtmobile2.setVisibility(View.VISIBLE);
                    txtmobile2.setText(Global.mobile2 + " Unconfirmed");
                    btmobile.setVisibility(View.GONE);

                    // The new entry has status "0". When the list held one entry, it becomes index
                    // 1, which is the entry the tap handler and sendVerifymobile read.
                    MobileData md = new MobileData();
                    md.number = newmobilenumber;
                    md.status = "0";

                    Global.profileDetail.mobile.add(md);


                }

            }

        }.execute();

    }

    /**
     * Tells the server the second number is confirmed, after VerityMobile has already matched the
     * PIN on the device.
     */
    private void sendVerifymobile()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Cleared first so that a success left over from an earlier task cannot be taken
                // as this request's result.
                sendSmsResponse = null;
                try {
                    sendSmsResponse = JsonUtils.addnewnumberverity(Global.profileDetail.user_id, Global.mobile2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);



                // On success, the Unconfirmed suffix is removed, the pending number and PIN are
                // reset, and entry 1 is marked "1" so later taps on the field do nothing.
                if (sendSmsResponse != null && "success".equals(sendSmsResponse.result))
                {
                    txtmobile2.setText(Global.mobile2);

                    Global.mobile2 = "";
                    Global.pinmobile = 0;

                    Global.profileDetail.mobile.get(1).status = "1";

                    btmobile.setVisibility(View.GONE);

                }

            }



        }.execute();
    }

    /**
     * Email counterpart of sendVerifymobile. It sends user_id with Global.email2 and, on success,
     * marks entry 1 of the email list as confirmed.
     */
    private void sendVerifyemail()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Reset before the request for the same reason as in sendVerifymobile.
                sendSmsResponse = null;
                try {
                    sendSmsResponse = JsonUtils.addnewemailverity(Global.profileDetail.user_id, Global.email2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (sendSmsResponse != null && "success".equals(sendSmsResponse.result))
                {
                    txtemail2.setText(Global.email2);

                    Global.email2 = "";
                    Global.pinemail = 0;

                    Global.profileDetail.email.get(1).status = "1";

                    btemail.setVisibility(View.GONE);

                }

            }

        }.execute();
    }

    /**
     * Email counterpart of sendVerifyMobileCode. It makes Global.pinemail on the UI thread, sends
     * it with the address in the background, and appends an EmailData entry with status "0" on
     * success.
     */
    private void sendVerifyEmailCode()
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    Global.pinemail = generatePin();

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Kept in Global because sendVerifyemail later sends Global.email2, not
                    // newemailaddress.
                    Global.email2 = newemailaddress;

                    sendSmsResponse = JsonUtils.addnewemail(Global.email2, Global.pinemail + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);



                // Only a non-null "success" response changes the screen and the profile; any other
                // outcome is silent.
                if (sendSmsResponse != null && "success".equals(sendSmsResponse.result))
                {
                    txtemail2.setVisibility(View.VISIBLE);
                    txtemail2.setText(Global.email2 + " Unconfirmed");
                    btemail.setVisibility(View.GONE);

                    EmailData ed = new EmailData();
                    ed.address = newemailaddress;
                    ed.status = "0";

                    Global.profileDetail.email.add(ed);


                }

            }

        }.execute();

    }

    /**
     * matches() requires the whole string to fit the pattern, which is compiled again on each
     * call.
     */
    protected boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


}
