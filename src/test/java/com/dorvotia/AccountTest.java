/*
 * Robolectric tests of the account screen against the backend. The first records a consumed offer,
 * signs in, and checks the balance and remaining-amount lines, then checks that the support link
 * and both social icons each start a view intent with their URL. The second fills
 * Global.profileDetail by hand, with no sign-in, and checks that the remaining-amount line is
 * hidden when the balance equals the cash-out limit.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.ProfileDetail;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * getNextStartedActivity takes the intent off the recorded list, so repeated calls see the
     * screens in the order they were started.
     */
    private static void assertOpens(Account account, String url) {
        Intent web = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(url, web.getDataString());
    }

    @Test
    public void showsBalanceWhatIsNeededAndTheLinks() {
        // Credits 8 to user 41, so the balance reads 8.0 and, against a limit of 100, the top-up
        // line asks for 100 - 8 = 92.
        assertEquals("success", JsonUtils.insertconsumeoffer("41", "2", "21", "8", "0").result);
        Account account = open(signIn("9876543210", "secret1"), R.id.action_account, Account.class);
        assertEquals("Balance: ₹8.0", ((TextView) account.findViewById(R.id.txtaccountbalance)).getText().toString());
        assertEquals("You need ₹92.0 more to top up",
                ((TextView) account.findViewById(R.id.txttopup)).getText().toString());

        TextView support = account.findViewById(R.id.suppot);
        ((Spanned) support.getText()).getSpans(0, support.getText().length(), URLSpan.class)[0].onClick(support);
        assertOpens(account, "mailto:support@mobile-rewards.example");
        account.findViewById(R.id.ivfacebook).performClick();
        assertOpens(account, "https://facebook.com/profile.php?id=100000000000001");
        account.findViewById(R.id.ivtwitter).performClick();
        assertOpens(account, "https://twitter.com/mobilerewards");
    }

    @Test
    public void balanceAtTheLimitHidesWhatIsNeeded() {
        Global.profileDetail = new ProfileDetail();
        // Earned 130 minus spent 30 gives 100, exactly the limit of 100, which is the case where
        // the top-up line must be GONE.
        Global.profileDetail.earnamount = "130";
        Global.profileDetail.expenseamount = "30";
        Global.profileDetail.limit_amount_to_cash_out = "100";
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        assertEquals("Balance: ₹100.0", ((TextView) account.findViewById(R.id.txtaccountbalance)).getText().toString());
        assertEquals(View.GONE, account.findViewById(R.id.txttopup).getVisibility());
    }
}
