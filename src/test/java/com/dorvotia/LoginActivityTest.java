/*
 * Robolectric tests of the sign-in screen against the backend. A correct password opens the main
 * screen and saves the user's id, and a saved id skips the form entirely. A wrong password shows
 * the server's message and stays on the form. Empty or short input is refused on the form itself,
 * with errors set on each field.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dorvotia.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordOpensMainScreenAndSavesTheUser() {
        signIn("9876543210", "secret1");
        // The known mobile belongs to user 41, and that id is what lands under Constant.ID in the
        // default preferences.
        assertEquals("41", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constant.ID, ""));
    }

    @Test
    public void savedUserSkipsTheForm() {
        // commit writes synchronously, so the id is already stored when the activity is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constant.ID, "41").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a saved id, setup alone starts the main screen, before anything is typed.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etmobile)).setText("9876543210");
        ((EditText) login.findViewById(R.id.etpassword)).setText("wrong12");
        login.findViewById(R.id.btlogin).performClick();
        // The refusal arrives asynchronously from the server, so the test waits for its toast
        // text.
        waitFor(() -> "Invalid mobile number or password".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void formShowsErrorsForEmptyMobileAndShortPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.etmobile);
        EditText password = activity.findViewById(R.id.etpassword);

        // Both fields are empty, and both get an error from the same click, so validation does not
        // stop at the first bad field.
        activity.findViewById(R.id.btlogin).performClick();
        assertEquals("Mobile number required", mobile.getError().toString());
        assertEquals("Password required!", password.getError().toString());

        mobile.setText("9876543210");
        password.setText("abc");
        // Clearing the mobile error shows that a valid number does not get it set again.
        mobile.setError(null);
        activity.findViewById(R.id.btlogin).performClick();
        assertNull(mobile.getError());
        // A non-empty password of 3 characters gets the length message, not the "required" one.
        assertEquals("Invalid Password!", password.getError().toString());
    }
}
