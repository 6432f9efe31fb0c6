/*
 * Launches the app's launcher activity, then carries out the steps from the "steps" system
 * property in order, and after each one prints the current screen as text along with any showing
 * dialog and the latest toast. It keeps its own stack of activities: settle opens each in-app
 * activity that gets started, pushes the old one below it, and goes back down once the current one
 * finishes. act looks up views by resource id, first in a showing dialog and then on the screen.
 * Each act is followed by settle, because act only sets work going and settle waits for it.
 */
package com.dorvotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as the launcher would, under Robolectric and with the backend stand-in, and
 * prints each screen. Left out of the normal test run; the README's start command runs it.
 * -Dsteps="etmobile=9876543210;etpassword=secret1;btlogin" acts on the screen step by step:
 * "id=text" types into a view ("id=@to": the code last sent to that number or address), "id"
 * taps it (android:button1 is a dialog's positive button), "menu=Title" picks a menu item,
 * "row=N" taps row N of a list or grid, "back" presses back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {
    /**
     * The activity that steps act on and that settle prints; settle replaces it when the app
     * starts another activity or when it finishes.
     */
    private Activity screen;
    /** The screens under this one, as the back button returns to them. */
    private final Deque<Activity> below = new ArrayDeque<>();

    @Test
    public void start() {
        // getLaunchIntentForPackage returns the MAIN/LAUNCHER intent that Robolectric resolves
        // from the app's manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        screen = open(launch);
        settle();
        // The default "" splits into one empty string, which the isEmpty check skips, as it also
        // skips the empty pieces left by ";;" or a trailing ";".
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isEmpty()) {
                System.out.println("\n> " + step);
                // With a limit of 2 only the first "=" splits the step, so "etpassword=a=b" types
                // "a=b".
                act(step.split("=", 2));
                settle();
            }
        }
    }

    private void act(String[] step) {
        if (step[0].equals("back")) {
            // Back goes only to the current activity; settle then moves down the stack once that
            // activity is finishing.
            screen.onBackPressed();
        } else if (step[0].equals("menu")) {
            // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so the titles
            // are the ones it really offers; every item with a matching title is selected, not
            // only the first.
            Menu menu = new RoboMenu(screen);
            screen.onCreateOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getTitle().toString().equals(step[1])) {
                    screen.onOptionsItemSelected(menu.getItem(i));
                }
            }
        } else if (step[0].equals("row")) {
            // find returns the first AdapterView in depth-first order, and the row number is
            // passed as both the position and the id.
            AdapterView<?> list = find(screen.getWindow().getDecorView(), AdapterView.class);
            int row = Integer.parseInt(step[1]);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        } else {
            // "android:button1" splits into the package "android" and the name "button1"; a bare
            // name is looked up in the app's own package.
            String[] name = step[0].split(":");
            int id = screen.getResources().getIdentifier(name[name.length - 1], "id",
                    name.length > 1 ? name[0] : screen.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog is searched only while it is showing, so once it is dismissed an
            // id resolves on the screen again.
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            view = view != null ? view : screen.findViewById(id);
            // A step with text types it; "@" plus a number or address types the code sent there
            // instead, so "etpin=@9000000001" types that number's last code.
            if (step.length > 1) {
                ((TextView) view).setText(step[1].startsWith("@") ? codeSentTo(step[1].substring(1)) : step[1]);
            } else {
                view.performClick();
            }
        }
    }

    /** Lets the app's work finish, follows the screens it opens, and prints what shows. */
    private void settle() {
        // The pause comes first so that background work which starts an activity has done so
        // before the queue is read.
        pause();
        Intent started;
        // Drains every activity start queued on the application; each in-app one becomes the new
        // screen and gets its own pause, since opening it can queue further starts.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Implicit intents, such as a share or a browser link, have no component and are only
            // printed, like those naming another package.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(screen.getPackageName())) {
                below.push(screen);
                screen = open(started);
                pause();
            } else {
                System.out.println("(opens outside the app: " + started + ")");
            }
        }
        // Skips past every finished activity, so a screen that closed itself returns to the
        // nearest one still open; the bottom one stays even if it has finished.
        while (screen.isFinishing() && !below.isEmpty()) {
            screen = below.pop();
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
            // Reset after printing, so the same toast is not reported again after the next step.
            ShadowToast.reset();
        }
    }

    /** Lets background work and the main looper run for a second and a half. */
    private static void pause() {
        // 1_500_000_000 ns is 1.5 s; the deadline is fixed once here, and waitFor keeps the looper
        // and background work running until the clock passes it.
        long end = System.nanoTime() + 1_500_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    private static Activity open(Intent intent) {
        try {
            // The class is loaded by the component's name and must be an Activity subclass, or
            // asSubclass throws ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible,
            // and passing the intent lets the activity read its extras.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The order of the checks matters: EditText, CompoundButton and Button are all TextViews,
        // and CompoundButton extends Button, so it has to be tested before Button.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + edit.getHint() + ": " + edit.getText() + "]"
                    + (edit.getError() != null ? "  ! " + edit.getError() : ""));
        } else if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            System.out.println(indent + (box.isChecked() ? "[x] " : "[ ] ") + box.getText());
        } else if (view instanceof android.widget.Button) {
            System.out.println(indent + "(" + ((TextView) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // An AdapterView's rows come from its adapter with no recycled view, so every row prints,
        // even those not laid out; being else-if, its child views are not printed a second time.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row " + i + ":");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so only list rows are indented further and layout
            // nesting does not show.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static <T> T find(View view, Class<T> type) {
        // Checks the view itself before its children, in depth-first order, and returns null when
        // nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
