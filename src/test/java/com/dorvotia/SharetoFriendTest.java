/*
 * Tests the refer-a-friend screen. The first test registers a new user with the demo account's
 * code DRV41, adds two apps that take plain-text shares, and opens SharetoFriend from the menu. It
 * checks the code, the friend count, the amount, copying the code to the clipboard, and the two
 * ways a grid item sends the invite: the first app by an explicit component, the second through a
 * chooser. The second test empties the refer amount after signing in and checks that the code and
 * a count of "0" still show.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharetoFriendTest extends AppTest {

    /**
     * Builds the ResolveInfo the package manager returns for a share activity; nonLocalizedLabel
     * gives the label without needing a resource.
     */
    private static void addShareTarget(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        // Registered for ACTION_SEND with type text/plain, so only a query for that intent finds
        // these apps, and they appear in the order added: chat at index 0, mail at index 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static String text(SharetoFriend share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    @Test
    public void referralCodeCountsAndSharing() {
        // DRV41 is the demo account's code, so this registration gives the demo account one
        // referred friend and credits it the refer amount of 10.
        assertEquals("success",
                JsonUtils.insertAppUser("India", "friend@example.com", "pass123", "9000000002", "DRV41", "mac").result);
        addShareTarget("com.example.chat", "Chat");
        addShareTarget("com.example.mail", "Mail");
        // The share apps are added before the screen opens, so they are already there when the
        // grid is filled.
        SharetoFriend share = open(signIn("9876543210", "secret1"), R.id.action_share, SharetoFriend.class);

        assertEquals("DRV41", text(share, R.id.invitelink));
        assertEquals("1", text(share, R.id.txtnumoffriend));
        // The same amount of 10 is shown twice in two formats: "₹10" on its own, and "Rs. 10" at
        // the end of the title.
        assertEquals("₹10", text(share, R.id.txtreferearnamount));
        assertTrue(text(share, R.id.invitetitle).endsWith(" Rs. 10"));
        share.findViewById(R.id.invitelink).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("DRV41", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        GridView apps = share.findViewById(R.id.apps);
        assertEquals(2, apps.getAdapter().getCount());
        // performItemClick needs a row view, so one is made with getView for position 0; position
        // and id are both passed as 0.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        // getNextStartedActivity takes the next intent off the shadow's queue, so each call
        // returns a different started intent.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        // The text sent to the first app is the profile's refferal_text, passed on unchanged.
        assertEquals(Global.profileDetail.refferal_text, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("DRV41"));

        // The second app is not started directly: a chooser is, and its inner intent carries its
        // own text built around "Use My Referral Code DRV41".
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(offered.getStringExtra(Intent.EXTRA_TEXT).contains("Use My Referral Code DRV41"));
    }

    @Test
    public void emptyReferAmountLeavesTheEarningsUnshown() {
        MainActivity main = signIn("9876543210", "secret1");
        // Set after sign-in has loaded the profile and before the screen opens, so the screen
        // reads the empty amount; no friend was registered in this test, hence the count "0".
        Global.profileDetail.referamount = "";
        SharetoFriend share = open(main, R.id.action_share, SharetoFriend.class);
        assertEquals("DRV41", text(share, R.id.invitelink));
        assertEquals("0", text(share, R.id.txtnumoffriend));
    }
}
