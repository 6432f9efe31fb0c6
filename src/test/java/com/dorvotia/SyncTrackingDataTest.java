/*
 * Tests the offer-tracking service SyncTrackingData by calling onHandleIntent directly, so each
 * pass runs to the end on the test thread. The Global lists offerWatch, offerprocessInit and
 * offerProcess carry steps between passes, and the tests both read and change them. The first test
 * goes through the UI: sign-in schedules a repeating alarm and starts the service, and the first
 * deal is downloaded and run before two passes credit its two steps. The other tests skip the UI
 * through tracker() and check where a step goes when the tracked app is closed or open, when a
 * list is null and when the server can't be reached. Which app counts as running is set through
 * the shadow ActivityManager.
 */
package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorvotia.json.JsonUtils;
import com.dorvotia.json.OfferDetail;
import com.dorvotia.json.OfferProcessDetail;
import com.dorvotia.json.OfferProcessDetailInit;
import com.dorvotia.json.ProfileDetail;
import com.dorvotia.utils.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SyncTrackingDataTest extends AppTest {

    @Test
    public void installedRunningOfferIsTrackedAndCredited() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signIn("9876543210", "secret1");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is polled for, since it is scheduled only as part of sign-in.
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // 30000 ms, so the alarm repeats every 30 seconds.
        assertEquals(30000L, alarms.peekNextScheduledAlarm().interval);
        assertEquals(SyncTrackingData.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ListView list = main.findViewById(R.id.listcategoryAllDeals);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the server's first offer, the one for com.example.quicknotes, with steps 11 (0
        // minutes, 5) and 12 (2 minutes, 10).
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        install("com.example.quicknotes");
        setRunning(true);

        SyncTrackingData sync = Robolectric.buildService(SyncTrackingData.class).create().get();
        // The Intent carries nothing; a direct call runs one tracking pass synchronously.
        sync.onHandleIntent(new Intent());
        // The first step has no minutes and is credited at once; the second is timed.
        assertEquals(0, Global.offerprocessInit.result.size());
        assertEquals(0, Global.offerWatch.result.size());
        // Step 11 has no minutes and was credited during the pass, leaving only the timed step 12
        // in offerProcess; the profile shows 5, the amount for step 11.
        assertEquals("12", Global.offerProcess.result.get(0).sub_id);
        JsonUtils.getProfile(Global.Userid);
        assertEquals("5", Global.profileDetail.earnamount);

        // Putting startTime just before now is enough for the next pass to credit step 12 without
        // waiting two real minutes.
        Global.offerProcess.result.get(0).startTime = System.currentTimeMillis() - 1;
        sync.onHandleIntent(new Intent());
        assertEquals(0, Global.offerProcess.result.size());
        // The emptied list is also written to the offer-process file, checked through the JSON
        // text stored there.
        assertTrue(JsonUtils.readJsonData(app, JsonUtils.OFFER_PROCESS_FILE_NAME).contains("\"result\":[]"));
        JsonUtils.getProfile(Global.Userid);
        // 15 is the 5 for step 11 plus the 10 for step 12.
        assertEquals("15", Global.profileDetail.earnamount);
        Global.offerload = true;
        OfferDetail quickNotes = JsonUtils.getOffer(Global.Userid).get(0);
        // The offer's status becomes "1" once both of its steps are credited.
        assertEquals("1", quickNotes.status);
    }

    /** The demo user signed in, with Quick Notes installed but not running; returns the tracking service. */
    private static SyncTrackingData tracker() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up the globals for the application without signing in; the new ProfileDetail holds
        // only the user id.
        Global.AssignGlobalVariables(app);
        Global.profileDetail = new ProfileDetail();
        // "41" is the demo user's id: the server gives ids as 41 plus the number of users, and the
        // demo user is registered first.
        Global.profileDetail.user_id = "41";
        Global.mobileNo = "9876543210";
        install("com.example.quicknotes");
        setRunning(false);
        return Robolectric.buildService(SyncTrackingData.class).create().get();
    }

    /** The running processes: this app's own, and Quick Notes if asked. */
    private static void setRunning(boolean running) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The list holds a single process, replaced on each call, so false leaves only this app's
        // own process running.
        process.processName = running ? "com.example.quicknotes" : "com.dorvotia";
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Quick Notes' step of this many minutes, as the watch list holds it. */
    private static OfferProcessDetail watched(String minutes) {
        // The ids, package and amount match the server's step 12, so a credit for it is accepted.
        OfferProcessDetail step = new OfferProcessDetail();
        step.id = "1";
        step.sub_id = "12";
        step.packages = "com.example.quicknotes";
        step.amount = "10";
        step.duration = minutes;
        return step;
    }

    @Test
    public void watchedAppClosedAndOpenedAgainIsTimedOnce() {
        SyncTrackingData sync = tracker();
        Global.offerWatch.result.add(watched("2"));
        sync.onHandleIntent(new Intent());
        // With the app not running, a pass moves the step out of offerWatch and into
        // offerprocessInit.
        assertEquals(0, Global.offerWatch.result.size());
        assertEquals("12", Global.offerprocessInit.result.get(0).sub_id);

        setRunning(true);
        // Once the app runs, the step goes on to offerProcess and is not put back in offerWatch,
        // so it is timed only once.
        sync.onHandleIntent(new Intent());
        assertEquals(0, Global.offerWatch.result.size());
        assertEquals(1, Global.offerProcess.result.size());
    }

    @Test
    public void missingListsAndAnUnreachableServerKeepTheSteps() {
        SyncTrackingData sync = tracker();
        Global.offerWatch.result.add(watched("2"));
        // With offerprocessInit null, the pass leaves the step in offerWatch.
        Global.offerprocessInit = null;
        sync.onHandleIntent(new Intent());
        assertEquals(1, Global.offerWatch.result.size());

        setRunning(true);
        // The list is rebuilt through JsonUtils.getOfferProcessInit and given one step for the
        // running package, while offerWatch is nulled; that step then stays where it is.
        Global.offerprocessInit = JsonUtils.getOfferProcessInit(RuntimeEnvironment.getApplication());
        OfferProcessDetailInit step = new OfferProcessDetailInit();
        step.sub_id = "12";
        step.packages = "com.example.quicknotes";
        Global.offerprocessInit.result.add(step);
        Global.offerWatch = null;
        sync.onHandleIntent(new Intent());
        assertEquals(1, Global.offerprocessInit.result.size());

        Global.offerWatch = JsonUtils.getOfferWatch(RuntimeEnvironment.getApplication());
        // A zero-minute step is credited at once, as step 11 is in the first test; with the server
        // down the credit fails and the step stays in offerWatch for a later pass.
        Global.offerWatch.result.add(watched("0"));
        Global.offerprocessInit.result.clear();
        serverDown();
        sync.onHandleIntent(new Intent());
        assertEquals(1, Global.offerWatch.result.size());
    }
}
