/*
 * Robolectric tests of password reset, run against the backend. The full path goes from the
 * sign-in screen's forgot link to a known mobile, then to the code check, a new password, and a
 * sign-in with it. The other two tests check the field errors that stop the form: blank or unknown
 * input, and a new password that is too short or does not match. None of these error cases opens
 * another screen.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest extends AppTest {

    /**
     * Reaches the form through the sign-in screen's link, so it gets the intent the app itself
     * builds.
     */
    private ForgetPasswordActivity openForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtforgot).performClick();
        return next(ForgetPasswordActivity.class);
    }

    @Test
    public void knownMobileGetsACodeAndANewPassword() {
        ForgetPasswordActivity form = openForm();
        ((EditText) form.findViewById(R.id.etemail)).setText("9876543210");
        form.findViewById(R.id.submitemail).performClick();

        VerifyIdActivity verify;
        // Waits for the verify screen to be started before taking the lock, so the lock is held
        // only around the empty-code check.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        synchronized (backend) { // the stand-in answers nothing, so the code is not sent yet
            verify = next(VerifyIdActivity.class);
            // With no code typed, pressing verify must only show the prompt to check messages.
            verify.findViewById(R.id.btverify).performClick();
            assertEquals("Check Massage for verification", latestToast());
        }
        String code = codeSentTo("9876543210");
        // Waits until Global.pin holds the sent code before typing it, since the reply can land
        // after the message is recorded.
        waitFor(() -> code.equals(Global.pin));
        ((EditText) verify.findViewById(R.id.code)).setText(code);
        verify.findViewById(R.id.btverify).performClick();

        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.etpass)).setText("newpass1");
        ((EditText) change.findViewById(R.id.etvpass)).setText("newpass1");
        change.findViewById(R.id.btfinish).performClick();
        // Saving the new password returns to the sign-in screen, and signing in with it proves the
        // server kept it.
        next(LoginActivity.class);

        signIn("9876543210", "newpass1");
    }

    @Test
    public void blankOrUnknownUserIsRefused() {
        ForgetPasswordActivity form = openForm();
        EditText field = form.findViewById(R.id.etemail);
        // An empty field is refused at once, with no server call, so the error can be read
        // straight away.
        form.findViewById(R.id.submitemail).performClick();
        assertEquals("Please Insert Registed Phone number or email", field.getError().toString());

        field.setText("nobody@example.com");
        form.findViewById(R.id.submitemail).performClick();
        // The unknown address is refused only after the server replies, so the test waits for the
        // error to appear.
        waitFor(() -> field.getError() != null);
        assertEquals("Phone number or email not valid", field.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void shortOrMismatchedNewPasswordIsRefused() {
        // Built directly with the userid extra, so only the form checks run and no reset flow is
        // needed.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("userid", "9876543210")).setup().get();
        EditText pass = change.findViewById(R.id.etpass);
        EditText repeat = change.findViewById(R.id.etvpass);
        pass.setText("abc");
        change.findViewById(R.id.btfinish).performClick();
        // "abc" has 3 characters, below the 6-to-10 range.
        assertEquals("Password character should be beetween 6 to 10 character!", pass.getError().toString());

        pass.setText("newpass1");
        repeat.setText("newpass2");
        change.findViewById(R.id.btfinish).performClick();
        assertEquals("Password not Mattch", repeat.getError().toString());
        // Neither refusal may open another screen.
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}
