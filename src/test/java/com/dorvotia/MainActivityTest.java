/*
 * Robolectric tests of the main screen's offer list and sign-out against the backend. Each test
 * signs in as the known user and waits for the list adapter, then taps offers and reads the steps
 * dialog. The tests check the saved Processinit.json and the browser intent the download button
 * fires. Others cover the fallback links, keeping a recycled row's image, filtering done or
 * installed offers, and signing out.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.OfferDetail;
import com.android.volley.toolbox.ImageLoader;
import com.dorvotia.utils.AppController;
import com.dorvotia.utils.Constant;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private static ListView offers(MainActivity main) {
        ListView list = main.findViewById(R.id.listcategoryAllDeals);
        // The adapter is set only after the offers arrive from the server, so the list is empty
        // until then.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String name(ListView list, int row) {
        return ((OfferDetail) list.getAdapter().getItem(row)).name;
    }

    @Test
    public void tappingAnOfferRecordsItsStepsAndOpensItsLink() {
        ListView list = offers(signIn("9876543210", "secret1"));
        assertEquals(3, list.getAdapter().getCount());
        // Passing the view getView builds for row 0 makes performItemClick act like a tap on the
        // first offer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quick Notes", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        String steps = ((TextView) dialog.findViewById(R.id.description)).getText().toString();
        assertTrue(steps, steps.contains("1) Install and open Quick Notes") && steps.contains("2) Use Quick Notes"));
        dialog.findViewById(R.id.download).performClick();

        // Download writes the offer's tracking steps, sub_ids 11 and 12, to Processinit.json
        // before opening the link.
        String saved = JsonUtils.readJsonData(RuntimeEnvironment.getApplication(), "Processinit.json");
        assertTrue(saved, saved.contains("\"sub_id\":\"11\"") && saved.contains("\"sub_id\":\"12\""));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://apps.example/details?id=com.example.quicknotes", browser.getDataString());
        // The dialog is dismissed once the link is opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offerWithOnlyAPackageOpensItsStorePage() {
        ListView list = offers(signIn("9876543210", "secret1"));
        ((OfferDetail) list.getAdapter().getItem(0)).linkapp = "";
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quicknotes",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void recycledRowKeepsItsOwnImage() {
        ListView list = offers(signIn("9876543210", "secret1"));
        ImageLoader images = AppController.getInstance().getImageLoader();
        OfferDetail first = (OfferDetail) list.getAdapter().getItem(0);
        String second = ((OfferDetail) list.getAdapter().getItem(1)).image;
        // The second offer's image must be cached first, so binding it later shows its bitmap at
        // once.
        waitFor(() -> images.isCached(second, 0, 0));
        first.image += "?again"; // not cached yet, so its reply comes after the row is reused

        // Binding row 0 starts a load of the uncached URL; reusing the same view for row 1 then
        // shows row 1's cached bitmap.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        ImageView icon = row.findViewById(R.id.addIcon);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        waitFor(() -> images.isCached(first.image, 0, 0));
        // Gives the late reply for the first URL time to be delivered to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // assertSame compares identity, so the late reply for the first offer must not have
        // replaced row 1's bitmap.
        assertSame(shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void completedAndInstalledOffersAreLeftOut() {
        // One offer is marked consumed for user 41, and another's package is installed, so 2 of
        // the 3 offers drop out.
        assertEquals("success", JsonUtils.insertconsumeoffer("41", "2", "21", "8", "0").result);
        install("com.example.quicknotes");
        ListView list = offers(signIn("9876543210", "secret1"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Spring Sale", name(list, 0));
    }

    @Test
    public void offerWithNeitherLinkNorPackageShowsUrlNotAvailable() {
        ListView list = offers(signIn("9876543210", "secret1"));
        assertEquals("Spring Sale", name(list, 2));
        // Tapping the row's install area opens the same steps dialog as tapping the row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.linearInstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        assertEquals(Constant.invalidurl, latestToast());
        // No link means a toast only and no started screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signOutReturnsToTheSignInForm() {
        MainActivity main = signIn("9876543210", "secret1");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Constant.logoutdialogmsg, shadowOf(confirm).getMessage().toString());
        // Pressing "Yes" runs the sign-out; only then are the toast and the sign-in screen
        // expected.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Constant.logoutmsg.equals(latestToast()));
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        // The id is removed, so the lookup falls back to the default "".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constant.ID, ""));

        // Reset as a fresh process would have it, so the new sign-in screen builds its own state.
        Global.ConnectionDetector = null;
        LoginActivity restart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no saved id, the sign-in screen stays on its form.
        assertNull(shadowOf(restart).getNextStartedActivity());
    }
}
