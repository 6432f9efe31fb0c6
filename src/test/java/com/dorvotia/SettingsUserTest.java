/*
 * Drives the account settings screen the way a user would, under Robolectric: each test signs in
 * as the demo account, opens settings from the menu, taps views and types into whichever dialog
 * showed last. The tests check that the account's email and mobile are shown and that the SMS and
 * email notification boxes are saved as "1" or "0" strings in the default shared preferences. They
 * also check that a second mobile and a second email go from unconfirmed to confirmed with their
 * PINs, and that bad input or an unreachable server leaves them unconfirmed. Because enter works
 * on the latest dialog, the tap that opens a dialog must always come first.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsUserTest extends AppTest {

    /**
     * Signs in with the demo mobile and password and opens SettingsUser through the
     * action_settings menu item, so every test here runs against that one account.
     */
    private static SettingsUser openSettings() {
        return open(signIn("9876543210", "secret1"), R.id.action_settings, SettingsUser.class);
    }

    private static String text(SettingsUser settings, int id) {
        // The id must name a TextView or a subclass of it, or the cast throws ClassCastException.
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Types into the latest dialog's field and taps its button; returns the dialog. */
    private static Dialog enter(int field, String value, int button) {
        // getLatestDialog gives the dialog shown most recently; if no dialog was ever shown it is
        // null and the findViewById call throws NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /** Adds a contact, checks it shows unconfirmed, refuses a wrong PIN, then confirms it. */
    private void addAndConfirm(SettingsUser settings, int add, int field, int send, int row, String value) {
        settings.findViewById(add).performClick();
        enter(field, value, send);
        // The add goes to the server, so the row's text is polled until it reads the value with "
        // Unconfirmed" after it, for example "9000000001 Unconfirmed".
        waitFor(() -> (value + " Unconfirmed").equals(text(settings, row)));
        // The PIN is read from what codeSentTo reports for the value just added, so the test never
        // has to know the code in advance.
        String pin = codeSentTo(value);

        settings.findViewById(row).performClick();
        // "1" is refused and the dialog stays showing with an error on its field, so it is still
        // the latest dialog when the right PIN is typed below.
        Dialog wrong = enter(R.id.etpin, "1", R.id.verifymobile);
        assertEquals("Enter Valid PIN Number!", ((EditText) wrong.findViewById(R.id.etpin)).getError().toString());
        enter(R.id.etpin, pin, R.id.verifymobile);
        // Once the PIN is accepted the suffix goes away, so "9000000001 Unconfirmed" becomes
        // "9000000001".
        waitFor(() -> value.equals(text(settings, row)));
    }

    @Test
    public void showsTheAccountsContactsAndSavesTheBoxes() {
        SettingsUser settings = openSettings();
        assertEquals("demo@example.com", text(settings, R.id.txtemail));
        assertEquals("9876543210", text(settings, R.id.txtmobile));
        // One tap on the SMS box must leave "1" stored and two taps on the email box "0", so each
        // tap has to write the box's new state, not only the first tap.
        settings.findViewById(R.id.cbnotisms).performClick();
        settings.findViewById(R.id.cbnotiemail).performClick();
        settings.findViewById(R.id.cbnotiemail).performClick();
        // The flags are stored as strings, and the "" default keeps a missing key distinct from
        // both "1" and "0".
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constant.smsnoti, ""));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constant.emailnoti, ""));
    }

    @Test
    public void secondMobileAndEmailAreConfirmedWithTheirPins() {
        SettingsUser settings = openSettings();
        // Both contacts land at index 1 of their profile lists, because index 0 holds the mobile
        // and email the account registered with.
        addAndConfirm(settings, R.id.btmobile, R.id.etmobile, R.id.addmobile, R.id.txtmobile2, "9000000001");
        addAndConfirm(settings, R.id.btemail, R.id.etemail2, R.id.addemail, R.id.txtemail2, "second@example.com");

        // Fetching the profile again into Global.profileDetail checks what the server now holds,
        // not just what the screen shows; status "1" means confirmed.
        JsonUtils.getProfile(Global.Userid);
        assertEquals("9000000001", Global.profileDetail.mobile.get(1).number);
        assertEquals("1", Global.profileDetail.mobile.get(1).status);
        assertEquals("second@example.com", Global.profileDetail.email.get(1).address);
        assertEquals("1", Global.profileDetail.email.get(1).status);
    }

    @Test
    public void emptyPinShortNumberAndBadEmailAreRefused() {
        SettingsUser settings = openSettings();
        settings.findViewById(R.id.btmobile).performClick();
        // "90000" has only five digits, so the field shows an error and the dialog stays open, and
        // the next enter types into that same dialog.
        Dialog mobile = enter(R.id.etmobile, "90000", R.id.addmobile);
        assertEquals("Enter Valid Mobile Number!", ((EditText) mobile.findViewById(R.id.etmobile)).getError().toString());
        enter(R.id.etmobile, "9000000001", R.id.addmobile);
        waitFor(() -> "9000000001 Unconfirmed".equals(text(settings, R.id.txtmobile2)));
        settings.findViewById(R.id.txtmobile2).performClick();
        // An empty PIN gets its own message, different from the "Enter Valid PIN Number!" given
        // for a wrong one.
        Dialog pin = enter(R.id.etpin, "", R.id.verifymobile);
        assertEquals("Enter PIN Number!", ((EditText) pin.findViewById(R.id.etpin)).getError().toString());

        settings.findViewById(R.id.btemail).performClick();
        // "second@" has nothing after the @, so it is refused before any request goes out, and
        // lastMessageTo finds no message sent to it.
        Dialog email = enter(R.id.etemail2, "second@", R.id.addemail);
        assertEquals("Enter valid Email id", ((EditText) email.findViewById(R.id.etemail2)).getError().toString());
        assertNull(backend.lastMessageTo("second@"));
    }

    @Test
    public void unreachableServerLeavesTheMobileUnconfirmed() {
        SettingsUser settings = openSettings();
        settings.findViewById(R.id.btmobile).performClick();
        enter(R.id.etmobile, "9000000001", R.id.addmobile);
        waitFor(() -> "9000000001 Unconfirmed".equals(text(settings, R.id.txtmobile2)));
        // The PIN is taken while the server is still up; only the later verify request meets the
        // server being down.
        String pin = codeSentTo("9000000001");
        serverDown();
        settings.findViewById(R.id.txtmobile2).performClick();
        enter(R.id.etpin, pin, R.id.verifymobile);
        // This waits for pending tasks, not for a text: the expected text is the one already
        // showing, so polling for it would pass before the verify request had failed.
        waitForTasks();
        assertEquals("9000000001 Unconfirmed", text(settings, R.id.txtmobile2));
    }
}
