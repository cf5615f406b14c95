/*
 * Covers the first-run path: MainActivity finishes at once and starts InitialLoadActivity, which
 * writes a sample category, project and tasks off the main thread, sets firstRun to false and then
 * steps through intro slides until Done opens MainActivity. progressButton is the shared wait: it
 * alternates main-looper runs with short sleeps until the background write has finished and the
 * button becomes visible. The second test recreates the intro while that write is in progress and
 * checks that the sample data is stored only once.
 */
package com.sydanor.projectmanager.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitialLoadActivityTest {

    /** The intro's Next/Done button; it shows once the sample data is written off the main thread. */
    static Button progressButton(InitialLoadActivity intro) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // Polls up to 500 times with a 10 ms sleep, so it waits at least about five seconds before
        // failing.
        for (int i = 0; i < 500; i++) {
            // Each round runs whatever the background write has posted back to the main thread,
            // which is what makes the button appear.
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            intro.getWindow().getDecorView().findViewsWithText(found, "Next", View.FIND_VIEWS_WITH_TEXT);
            // Both labels are searched, so the same helper also finds the button if it already
            // reads Done.
            intro.getWindow().getDecorView().findViewsWithText(found, "Done", View.FIND_VIEWS_WITH_TEXT);
            // Views that are not visible are not found, so the list stays empty until it shows.
            if (!found.isEmpty()) {
                return (Button) found.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the sample data was not written");
    }

    @Test
    public void firstRunWritesSampleProjectAndDoneOpensMain() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a firstRun preference, MainActivity finishes immediately and starts the intro
        // instead.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(InitialLoadActivity.class.getName(), next.getComponent().getClassName());

        InitialLoadActivity intro = Robolectric.buildActivity(InitialLoadActivity.class, next).setup().get();
        Button button = progressButton(intro);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("firstRun", true));
        List<ProjectRealmObject> projects = new ProjectRepository().findActiveProjectsByActiveOrder();
        assertEquals(1, projects.size());
        assertEquals("Sample Project", projects.get(0).getProjectName());
        assertEquals("Sample Category", projects.get(0).getCategory().getCategoryName());
        // Counts tasks by querying the repository's realm directly for tasks whose project id
        // matches; the sample project has 15.
        assertEquals(15, new ProjectRepository().realm.where(TaskRealmObject.class)
                .equalTo("project.id", projects.get(0).getId()).count());

        // Next through the five slides; on the last one the button is Done.
        for (int i = 0; i < 4; i++) {
            assertEquals("Next", button.getText().toString());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Done", button.getText().toString());
        button.performClick();
        assertTrue(intro.isFinishing());
        next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals("Project Manager", main.getSupportActionBar().getTitle());
    }

    @Test
    public void turningTheIntroWritesTheSampleDataOnce() throws Exception {
        ActivityController<InitialLoadActivity> intro = Robolectric.buildActivity(InitialLoadActivity.class).setup();
        // Recreating destroys the intro and builds it again, which runs its setup a second time;
        // the counts below show that the sample data was not written twice.
        intro.recreate();
        progressButton(intro.get());
        assertEquals(1, new ProjectRepository().findActiveProjectsByActiveOrder().size());
        assertEquals(1, new ProjectRepository().findAllCategories().size());
    }
}
