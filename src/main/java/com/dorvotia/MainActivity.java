/*
 * Sets up the signed-in home screen and routes its menu. onCreate first calls
 * Global.AssignGlobalVariables, then asks JsonUtils.getProfile for whatever Global.Userid then
 * holds. It then swaps the action bar for a custom title view, adds the home fragment, and sends a
 * broadcast to the tracking receiver. The options menu opens the account, share and settings
 * screens, or starts sign-out. Sign-out asks for confirmation, then clears the saved id, the
 * in-memory user id and the profile before returning to the sign-in screen.
 */
package com.dorvotia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotia.fragment.HomeFragment;
import com.dorvotia.json.JsonUtils;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

/**
 * The main screen: loads the profile, lists the offers, starts offer tracking and leads to the
 * account, share, settings and sign-out.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Global.AssignGlobalVariables(this);
        JsonUtils.getProfile(Global.Userid);

        ActionBar mActionBar = getSupportActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_acitivity, null);
        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText(getString(R.string.app_name));
        mActionBar.setCustomView(mCustomView);
        // The custom view is switched on while the home icon and default title are hidden, so only
        // the inflated title shows.
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setHomeButtonEnabled(false);

        // A saved state exists only when the activity is recreated; the fragment manager then
        // restores HomeFragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment()).commit();
        }
        // The explicit intent reaches only TrackingReceiver, and it is sent on every onCreate,
        // including recreations.
        sendBroadcast(new Intent(this, TrackingReceiver.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the tap; unknown ids fall through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_account:
                startActivity(new Intent(this, Account.class));
                return true;
            case R.id.action_share:
                startActivity(new Intent(this, SharetoFriend.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsUser.class));
                return true;
            case R.id.action_logout:
                logout();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing is cleared until "Yes" is pressed; "No" has no listener and only dismisses the
     * dialog.
     */
    private void logout() {
        new AlertDialog.Builder(this)
                .setMessage(Constant.logoutdialogmsg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = Global.sharedPreferences.edit();
                        editor.remove(Constant.ID);
                        // commit writes synchronously, so the id is gone before LoginActivity
                        // starts; a saved id would make that screen skip its form and reopen this
                        // one.
                        editor.commit();
                        Global.Userid = "";
                        Global.profileDetail = null;
                        Toast.makeText(getApplicationContext(), Constant.logoutmsg, Toast.LENGTH_LONG).show();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        // Finishing removes this screen from the back stack, so Back from the
                        // sign-in form cannot return to it.
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
