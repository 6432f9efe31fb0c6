package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void formShowsErrorsForEmptyMobileAndShortPassword() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText mobile = activity.findViewById(R.id.etmobile);
        EditText password = activity.findViewById(R.id.etpassword);

        activity.findViewById(R.id.btlogin).performClick();
        assertEquals("Mobile number required", mobile.getError().toString());
        assertEquals("Password required!", password.getError().toString());

        mobile.setText("9876543210");
        password.setText("abc");
        mobile.setError(null);
        activity.findViewById(R.id.btlogin).performClick();
        assertNull(mobile.getError());
        assertEquals("Invalid Password!", password.getError().toString());
    }
}
