/*
 * Checks that the main screen opens settings for a result and that, when the result comes back, it
 * is rebuilt as a new activity whose main fragment is the projects dashboard.
 */
package com.sydanor.projectmanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void settingsAnsweringAThemeChangeRecreatesWithTheDashboard() {
        // firstRun is committed as false before setup, so MainActivity starts straight on its
        // normal screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("firstRun", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The settings action must launch with startActivityForResult, since only those launches
        // are recorded as an IntentForResult.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // Delivers result code 234 with no data to the activity, as if settings had just finished.
        shadowOf(activity).receiveResult(settings.intent, 234, null);
        // Idling runs the recreation that the result sets off, after which controller.get()
        // returns a different instance.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment)
                instanceof ProjectsDashboardFragment);
    }
}
