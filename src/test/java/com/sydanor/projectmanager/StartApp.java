/*
 * A smoke run rather than an assertion test: it fails only if some step throws. start follows the
 * chain of launched activities and hands the intro screen to finishIntro; print then walks the
 * final view tree. Every step idles the main looper, so posted work and started activities are
 * visible before the next check.
 */
package com.sydanor.projectmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydanor.projectmanager.ui.tutorial.InitialLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Starts the app as Android does: Robolectric creates the Application named in the manifest, then
 * the launcher activity is started from the package's launch intent. Each activity that finishes
 * and starts another is followed; the first-run intro is stepped through with Next and Done. Then
 * it prints the texts the screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
        Activity activity = null;
        while (intent != null) {
            // Turns the component named in the intent into the activity class that Robolectric
            // must build. A class that is not an Activity makes asSubclass throw.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting " + type.getSimpleName());
            // setup takes the activity through create, start, resume and visible, like a real
            // launch.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof InitialLoadActivity) {
                finishIntro(activity);
            }
            // Runs the tasks already queued on the main thread, so a finish or startActivity
            // posted during startup happens before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // Only a finishing activity leads on, by following the intent it started. An activity
            // that stays open ends the loop and is the one printed.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    /** Waits for the intro's button (shown once the sample data is in), then presses it to Done. */
    private static void finishIntro(Activity intro) throws InterruptedException {
        ArrayList<View> buttons = new ArrayList<>();
        // Polls up to 1000 times, 10 ms apart, about ten seconds in all. Sleeping lets work
        // running off the main thread progress, and each idle delivers what it posted back.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            buttons.clear();
            intro.getWindow().getDecorView().findViewsWithText(buttons, "Next", View.FIND_VIEWS_WITH_TEXT);
            if (!buttons.isEmpty() && buttons.get(0).getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        // If the wait ran out with no match, get(0) throws IndexOutOfBoundsException and the test
        // fails here.
        Button button = (Button) buttons.get(0);
        // The same button is pressed until the intro finishes, and its current label is printed
        // before each press.
        while (!intro.isFinishing()) {
            System.out.println("Intro: pressing " + button.getText());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print as well; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
