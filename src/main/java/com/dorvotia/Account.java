/*
 * Shows the signed-in user's account summary. It sets up a custom action bar titled Account,
 * computes the balance from the profile held in Global, and shows a top-up hint while the balance
 * is below the cash-out limit. It also sets a tappable support mail link and two icons that open
 * social profile pages. All setup happens in onCreate, and the up button in the action bar closes
 * the screen through onOptionsItemSelected.
 */
package com.dorvotia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotia.utils.Global;

public class Account extends ActionBarActivity {
    private GridView apps;
    private TextView invitetitle;
    private TextView suppot;
    ImageView ivfacebook,ivtwitter;
    TextView txtaccountbalance,txttopup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_summary);
        View mCustomView = LayoutInflater.from(this).inflate(
                R.layout.actionbar_acitivity, null);

        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText("Account");
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        // The up arrow makes the bar send android.R.id.home, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        suppot = (TextView) findViewById(R.id.suppot);
        // Without LinkMovementMethod, the anchor set into this view further down would render but
        // would not respond to taps.
        suppot.setMovementMethod(LinkMovementMethod.getInstance());
        txtaccountbalance= (TextView) findViewById(R.id.txtaccountbalance);
        txttopup= (TextView) findViewById(R.id.txttopup);
        // Both start at zero so that with no profile loaded the comparison below is 0 > 0, which
        // is false, and the top-up line is hidden.
        Float aEarn=Float.valueOf(0);
        Float aLimit=Float.valueOf(0);

        if(Global.profileDetail!=null) {
            // The balance is earned minus spent, parsed from the profile's string fields:
            // earnamount "150" and expenseamount "30" give 120.0, shown as "Balance: ₹120.0". A
            // non-numeric value makes parseFloat throw NumberFormatException out of onCreate.
            aEarn=Float.parseFloat(Global.profileDetail.earnamount)-Float.parseFloat(Global.profileDetail.expenseamount);
            aLimit=Float.parseFloat(Global.profileDetail.limit_amount_to_cash_out);
            txtaccountbalance.setText("Balance: ₹"+aEarn.toString());
        }else {
            txtaccountbalance.setText("Balance: ₹0");
        }
        // With a 120.0 balance and a limit of "200", the line reads "You need ₹80.0 more to top
        // up". Once the balance reaches or passes the limit, the view is removed from the layout.
        if(aLimit>aEarn) {
            txttopup.setText("You need ₹" + (aLimit - aEarn) + " more to top up");
        }else{
            txttopup.setVisibility(View.GONE);
        }
        suppot.setText(Html.fromHtml("<p>Visit <u><a href=\"mailto:support@mobile-rewards.example\">support@mobile-rewards.example</a></u> for help</p>"));

        ivfacebook=(ImageView)findViewById(R.id.ivfacebook);
        ivfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on an https URI lets the system choose a browser or a matching app
                // to handle it.
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/profile.php?id=100000000000001"));
                startActivity(web);
            }
        });
        ivtwitter=(ImageView)findViewById(R.id.ivtwitter);
        ivtwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/mobilerewards"));
                startActivity(web);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // android.R.id.home is the up arrow enabled in onCreate, and it only finishes this screen.
        // All other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
