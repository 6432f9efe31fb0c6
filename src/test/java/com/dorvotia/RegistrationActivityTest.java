/*
 * Robolectric tests of registration and its code check against the backend. The main path loads
 * the country list, fills the form, and receives the texted code. It then verifies the code and
 * signs in with the new account. Other tests cover the sign-in link and Back, a wrong code, a
 * taken mobile, and field errors that keep anything from reaching the server. They also cover a
 * code delivered as a text message, an unreachable server, and passwords and emails full of
 * URL-special characters.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest extends AppTest {

    /** The sign-up link of the start screen, with the country list loaded. */
    private RegistrationActivity openForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtsignup).performClick();
        RegistrationActivity form = next(RegistrationActivity.class);
        Spinner countries = form.findViewById(R.id.spcountry);
        // The country spinner fills from the server, and three entries mean its list has arrived.
        waitFor(() -> countries.getAdapter() != null && countries.getAdapter().getCount() == 3);
        return form;
    }

    private static void fill(RegistrationActivity form, String email, String password, String mobile) {
        ((EditText) form.findViewById(R.id.etemail)).setText(email);
        ((EditText) form.findViewById(R.id.etpassword)).setText(password);
        ((EditText) form.findViewById(R.id.etmobile)).setText(mobile);
        // Each fill presses register right away, so checks run on the outcome of that press.
        form.findViewById(R.id.btregister).performClick();
    }

    private VerifyActivity verifyScreen(String mobile) {
        VerifyActivity verify = next(VerifyActivity.class);
        String code = codeSentTo(mobile);
        // The screen is returned only once Global.pin holds the code that was sent, so typing it
        // can match.
        waitFor(() -> code.equals(Global.pin));
        return verify;
    }

    @Test
    public void registerVerifyAndSignInWithTheNewAccount() {
        RegistrationActivity form = openForm();
        // Waits until the dialing code and a 24-pixel-high flag have loaded, so registration runs
        // with the country data in place.
        waitFor(() -> " +1".equals(((TextView) form.findViewById(R.id.txtisd)).getText().toString()));
        ImageView flag = form.findViewById(R.id.ivflag);
        waitFor(() -> ((BitmapDrawable) flag.getDrawable()).getBitmap().getHeight() == 24);
        fill(form, "ana@example.com", "pass123", "9123456780");

        VerifyActivity verify = verifyScreen("9123456780");
        ((EditText) verify.findViewById(R.id.code)).setText(codeSentTo("9123456780"));
        verify.findViewById(R.id.btverify).performClick();
        waitFor(() -> "Registration successfully".equals(latestToast()));
        next(LoginActivity.class);

        // Signing in with the new mobile and password proves the account was created.
        signIn("9123456780", "pass123");
    }

    @Test
    public void signInLinkAndBackReturnToLogin() {
        RegistrationActivity form = openForm();
        // The sign-in link returns to the sign-in screen; a fresh form then checks Back does the
        // same.
        form.findViewById(R.id.txtsignin).performClick();
        next(LoginActivity.class);
        form = openForm();
        form.onBackPressed();
        next(LoginActivity.class);
    }

    /** The verification screen as registration opens it, before its code is sent. */
    private static VerifyActivity openVerify() {
        Intent intent = new Intent().putExtra("mobile", "9123456780").putExtra("email", "ana@example.com");
        return Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        VerifyActivity verify;
        synchronized (backend) { // the stand-in answers nothing, so the code is not sent yet
            verify = openVerify();
            verify.findViewById(R.id.btverify).performClick();
            assertEquals("Check Massage for verification", latestToast());
        }
        // Clearing toasts means the later wait can only be met by the toast from the wrong code,
        // which has the same text.
        ShadowToast.reset();
        String code = codeSentTo("9123456780");
        waitFor(() -> code.equals(Global.pin));
        ((EditText) verify.findViewById(R.id.code)).setText("000000");
        verify.findViewById(R.id.btverify).performClick();
        waitFor(() -> "Check Massage for verification".equals(latestToast()));
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void alreadyRegisteredMobileShowsTheBackendsMessage() {
        RegistrationActivity form = openForm();
        // 9876543210 already belongs to a user, so the server refuses it and its message is shown
        // as a toast.
        fill(form, "other@example.com", "pass123", "9876543210");
        waitFor(() -> "Mobile number already registered".equals(latestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void fieldErrorsStopTheForm() {
        RegistrationActivity form = openForm();
        // All three fields are bad at once, and each gets its own error; "12345" is 5 characters,
        // one short of the minimum.
        fill(form, "not-an-email", "12345", "12345");
        assertEquals("Enter valid Email id", ((EditText) form.findViewById(R.id.etemail)).getError().toString());
        assertEquals("Password character should be beetween 6 to 10 character!",
                ((EditText) form.findViewById(R.id.etpassword)).getError().toString());
        assertEquals("Enter Valid Mobile Number!", ((EditText) form.findViewById(R.id.etmobile)).getError().toString());

        // "12345678901" is 11 characters, one over the maximum of 10, while email and mobile are
        // now valid.
        fill(form, "ana@example.com", "12345678901", "9123456780");
        assertEquals("Password character should be beetween 6 to 10 character!",
                ((EditText) form.findViewById(R.id.etpassword)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        // No code was sent to the mobile, so the refused form never reached the server.
        assertNull(backend.lastMessageTo("9123456780"));
    }

    @Test
    public void textedCodeIsFilledInAndVerified() {
        openVerify();
        String code = codeSentTo("9123456780");
        waitFor(() -> code.equals(Global.pin));
        // The full text of the message is passed to updateMessageBox, as a received message would
        // be, and that alone completes verification.
        VerifyActivity.updateMessageBox(backend.lastMessageTo("9123456780"));
        waitFor(() -> ShadowToast.showedToast("Registration successfully"));
    }

    @Test
    public void unreachableServerIsReported() {
        // From here the app's requests go to port 9, where nothing answers.
        serverDown();
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.txtsignup).performClick();
        next(RegistrationActivity.class);
        // The registration screen's first request fails, and the network-error toast reports it.
        waitFor(() -> Constant.Neterror.equals(latestToast()));
    }

    @Test
    public void passwordsAndEmailsReachTheServerAsTyped() {
        // Plus, ampersand, hash, equals and space have special meanings in a URL query or form
        // body. Creating the account and then signing in with the same password shows these
        // characters reach the server as typed. The same holds for resetting the password by email
        // and signing in with the new one.
        assertEquals("success",
                JsonUtils.insertAppUser("India", "ana+1@example.com", "p&ss#1+", "9123456780", "", "mac").result);
        assertEquals("success", JsonUtils.Login("9123456780", "p&ss#1+", "mac").result);
        assertEquals("success", JsonUtils.Resetpassword("ana+1@example.com", "n w&#+=").result);
        assertEquals("success", JsonUtils.Login("9123456780", "n w&#+=", "mac").result);
    }
}
