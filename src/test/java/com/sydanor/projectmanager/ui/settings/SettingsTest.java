/*
 * Robolectric tests of SettingsActivity: choosing the dark theme through ThemeActivity, and making
 * two local backups and then restoring the older one through the file chooser dialog. The helpers
 * find an item in a ListView by preference key, or by the raw adapter item for lists such as the
 * file chooser's, and click it as the list would. Every helper idles the main looper afterwards,
 * so work the handlers posted has run before the test asserts.
 */
package com.sydanor.projectmanager.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks every adapter item and compares a Preference by its key and any other item as the
     * object itself with equals, so click(files, "backup") hits the entry whose item equals
     * "backup". Every match is clicked, not just the first, and the looper is idled once after the
     * scan.
     */
    private static void click(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (item.equals(o instanceof Preference ? ((Preference) o).getKey() : o))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
    }

    private static void clickPreference(Activity settings, String key) {
        // The preference screen is a framework PreferenceFragment, so it is looked up through
        // getFragmentManager rather than a support manager, and its list is the framework's
        // android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.pref_frame);
        click((ListView) fragment.getView().findViewById(android.R.id.list), key);
    }

    private static Activity openSettings() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    @Test
    public void choosingDarkStoresThemeAndNewActivitiesAreDark() {
        Activity settings = openSettings();
        // The intent that starts ThemeActivity is kept, because it is also the key under which the
        // result is handed back to the settings screen.
        clickPreference(settings, "pref_key_theme");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity themes = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        idle();

        RecyclerView list = themes.findViewById(R.id.theme_recyclerview);
        // Position 1 is expected to store 1 under "theme" in the default shared preferences and to
        // set result code 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(themes).getInt("theme", 0));
        assertEquals(1, shadowOf(themes).getResultCode());

        // The result recolours the settings toolbar and is passed on to MainActivity.
        shadowOf(settings).receiveResult(intent, 1, null);
        // The dark primary colour from resources is the expected toolbar background once the
        // result arrives.
        int dark = ContextCompat.getColor(settings, R.color.colorPrimary_Dark);
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        assertEquals(dark, ((ColorDrawable) toolbar.getBackground()).getColor());
        // Result code 234 is what the settings screen is expected to hand to its own caller after
        // a theme change.
        assertEquals(234, shadowOf(settings).getResultCode());

        TypedValue primary = new TypedValue();
        // A new SettingsActivity resolves colorPrimary from its theme; since the preference now
        // holds 1, it should resolve to the dark colour, which shows the stored choice is applied
        // when an activity is created.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(dark, primary.data);
    }

    @Test
    public void backupThenRestoreThroughFileChooserBringsBackOldData() {
        // The permission is granted up front so the backup and restore flows run without asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectRepository repo = new ProjectRepository();
        ProjectRealmObject project = repo.createProject("Old name", null, repo.createCategory("Home", Color.RED, Color.YELLOW), "", true, null, null);
        Activity settings = openSettings();
        clickPreference(settings, "pref_key_local_backup_restore");
        clickPreference(settings, "pref_key_local_backup");
        // The first backup writes project_manager_back.ipm while the project is named "Old name".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Project Manager/backup/project_manager_back.ipm").exists());
        repo.updateProject(project.getId(), "Mid name", project.getCategory(), "", true, null, null);
        // A second backup is expected to leave an _old file beside the main one, so _old keeps the
        // "Old name" state and the main file holds "Mid name".
        clickPreference(settings, "pref_key_local_backup");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Project Manager/backup/project_manager_back_old.ipm").exists());

        // "New name" exists only in the live database, so whichever file is restored must change
        // it.
        repo.updateProject(project.getId(), "New name", project.getCategory(), "", true, null, null);
        clickPreference(settings, "pref_key_local_restore");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Pressing OK with nothing chosen should only show a toast: no restart starts and the
        // stored name stays "New name".
        chooser.findViewById(R.id.buttonExplorerOk).performClick();
        assertEquals("Please select the file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Read through a new ProjectRepository, as is the final check.
        assertEquals("New name", new ProjectRepository().getProjectById(project.getId()).getProjectName());

        ListView files = chooser.findViewById(R.id.listView_fileChooser);
        // The chooser is navigated one directory at a time, Project Manager then backup, before
        // the file itself is picked.
        click(files, "Project Manager");
        click(files, "backup");
        // The older of the two backups is the one chosen, and the one restored.
        click(files, "project_manager_back_old.ipm");
        chooser.findViewById(R.id.buttonExplorerOk).performClick();

        // After a restore the app is expected to restart MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and finish the settings screen.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.sydanor.projectmanager.ui.main.MainActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // "Old name" was the state at the first backup, which the _old file held.
        assertEquals("Old name", new ProjectRepository().getProjectById(project.getId()).getProjectName());
    }
}
