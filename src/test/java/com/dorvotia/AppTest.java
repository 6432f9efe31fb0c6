package com.dorvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.dorvotia.utils.AppController;
import com.dorvotia.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.RewardsBackend;

/**
 * Runs each test against the backend stand-in (reached through the http.proxyPort that surefire
 * sets), with the app's statics as a fresh process has them.
 */
public abstract class AppTest {
    /**
     * Read once so that stopQueue can restore the port after serverDown changes it.
     * System.setProperty throws on a null value, so this property must be set.
     */
    private static final String PORT = System.getProperty("http.proxyPort");
    protected RewardsBackend backend;

    @Before
    public void startBackend() throws Exception {
        // Reset so each test starts from the backend's initial data, whatever earlier tests
        // changed.
        backend = RewardsBackend.start(Integer.getInteger("http.proxyPort"));
        backend.reset();
        // Statics outlive a test in the same JVM. Clearing them gives each test the state of a
        // freshly started app.
        Global.ConnectionDetector = null;
        Global.Userid = null;
        Global.mobileNo = null;
        Global.profileDetail = null;
        Global.installapplication = null;
    }

    @After
    public void stopQueue() {
        // Stopping the queue keeps its threads from carrying requests into the next test.
        AppController.getInstance().getRequestQueue().stop();
        System.setProperty("http.proxyPort", PORT);
    }

    /** From here on the app's requests go to a port where nothing answers, as when the server can't be reached. */
    protected static void serverDown() {
        System.setProperty("http.proxyPort", "9");
    }

    /** Waits until the app's AsyncTasks are done, then runs what they posted back. */
    protected static void waitForTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both are checked because a queued task is not yet counted as active.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs the results the finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper, its clock moving with the time waited, run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails after 15 seconds.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            // Moves the paused looper's clock on by 20 ms so delayed posts run. The sleep below
            // gives the real background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** The next screen the app starts, which must be the expected one, set up and shown. */
    protected static <T extends Activity> T next(Class<T> expected) {
        // peek leaves the intent in place, so waiting for it doesn't consume it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent is compared as null, which gives an assertion message instead of a
        // NullPointerException.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in from the launcher's screen and returns the main screen it opens. */
    protected static MainActivity signIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etmobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.etpassword)).setText(password);
        login.findViewById(R.id.btlogin).performClick();
        return next(MainActivity.class);
    }

    /** The code in the last message the stand-in sent to this number or address. */
    protected String codeSentTo(String to) {
        waitFor(() -> backend.lastMessageTo(to) != null);
        String message = backend.lastMessageTo(to);
        // The code is taken as the last space-separated word of the message.
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Installs an app of this package on the device. */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Picks a menu item of the main screen and returns the screen it opens. */
    protected static <T extends Activity> T open(MainActivity main, int menuItem, Class<T> expected) {
        shadowOf(main).clickMenuItem(menuItem);
        return next(expected);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
