/*
 * Robolectric tests that drive the new-project form from start to finish. The first fills the name
 * and the category and template spinners, gets the description back from the text editor screen as
 * an activity result, and saves through the toolbar. The second reopens the form from the project
 * screen's settings action to rename the project and then delete it. Data is built through
 * ProjectRepository and read back with fresh queries after the UI acts, so the assertions check
 * what was stored rather than what the widgets show. The done helper is the shared way of
 * submitting the form.
 */
package com.sydanor.projectmanager.ui.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.EditTextActivity;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;
import com.sydanor.projectmanager.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewProjectActivityTest {

    /**
     * Submits the form as a tap on the toolbar's done item would, by invoking the menu item with
     * that id.
     */
    private static void done(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_project_done, 0);
        // Runs the work queued on the main looper, so toasts, finishes and database writes posted
        // by the done handler have happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsProjectFromTemplateThroughTheForm() {
        ProjectRepository repo = new ProjectRepository();
        // Two categories exist, so spinner position 1 below should pick the second one, "Work",
        // whose id the test checks at the end.
        repo.createCategory("Home", 0xFFF44336, 0xFFEF9A9A);
        CategoryRealmObject work = repo.createCategory("Work", 0xFF2196F3, 0xFF90CAF9);
        TemplateRealmObject template = repo.createTemplate("Release", "steps");
        // The folder "Build" sits at the top of the template and "Tests pass" sits under it with 2
        // as its last argument, the value the final getWeight check expects on the copied task.
        TemplateTaskRealmObject folder = repo.createTemplateTask("Build", template, null, 0, 0, 1);
        repo.createTemplateTask("Tests pass", template, folder, 1, 0, 2);

        Activity activity = Robolectric.buildActivity(NewProjectActivity.class).setup().get();
        // An empty name is refused and the form stays open.
        done(activity);
        assertEquals("Please enter a project name", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edittext_project_name)).setText("Version 2");
        ((Spinner) activity.findViewById(R.id.spinner_project_category)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_project_template)).setSelection(1);
        // The description is written in EditTextActivity and comes back as its result.
        activity.findViewById(R.id.textview_project_description).performClick();
        // getNextStartedActivity hands over the intent the description click started without
        // launching it, so the editor is built from that same intent and gets whatever extras the
        // form put in.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Second release");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        // Activities built separately are not linked, so the editor's result code and data are
        // handed back by hand, keyed by the intent that started the editor.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Second submit, now with a name, the second category, the template at position 1 and a
        // description.
        done(activity);

        assertTrue(activity.isFinishing());
        // Only one active project exists here, so index 0 is the one the form just saved.
        ProjectRealmObject project = repo.findActiveProjectsByActiveOrder().get(0);
        assertEquals("Version 2", project.getProjectName());
        assertEquals(work.getId(), project.getCategory().getId());
        assertEquals("Second release", project.getProjectDescription());
        // A null parent asks for the top-level tasks, where the template's folder should be the
        // only one, with its child one level below it.
        List<TaskRealmObject> top = repo.findChildTasksOrdered(project.getId(), null);
        assertEquals(1, top.size());
        assertEquals("Build", top.get(0).getTaskName());
        TaskRealmObject child = repo.findChildTasksOrdered(project.getId(), top.get(0).getId()).get(0);
        assertEquals("Tests pass", child.getTaskName());
        assertEquals(2, child.getWeight());
    }

    @Test
    public void editsAndDeletesAProjectFromItsMenu() {
        ProjectRepository repo = new ProjectRepository();
        CategoryRealmObject category = repo.createCategory("Work", 0xFF2196F3, 0xFF90CAF9);
        // A project to edit, opened by its id in the "projectId" extra.
        ProjectRealmObject project = repo.createProject("Old", null, category, null, true, null, null);
        // The controller is kept rather than just the activity, so the screen can be paused and
        // resumed later to see whether it picks up the rename.
        ActivityController<ProjectActivity> screen = Robolectric.buildActivity(ProjectActivity.class,
                new Intent().putExtra("projectId", project.getId())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_project_settings, 0);
        // The settings action starts the form, and this intent is reused for both runs of the form
        // below, so both edit the same project.
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();

        Activity activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();
        // Opened with this intent, the form starts filled with the stored name, which shows it is
        // editing and not creating.
        assertEquals("Old", ((EditText) activity.findViewById(R.id.edittext_project_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.edittext_project_name)).setText("New");
        done(activity);
        // The rename is checked in the repository, not only on screen.
        assertEquals("New", repo.getProjectById(project.getId()).getProjectName());
        // Back on the project screen, its title shows the new name.
        screen.pause().resume();
        // The test expects the new title only after the pause and resume, when the screen reads
        // the project again.
        assertEquals("New", screen.get().getSupportActionBar().getTitle());

        // A fresh form from the same intent, because the first one has already finished.
        activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_project_delete, 0);
        // Idling lets the confirmation dialog show before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete and the finish run after the positive button, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        // getProjectById is expected to return null once the project is gone.
        assertNull(repo.getProjectById(project.getId()));
        assertTrue(activity.isFinishing());
        // The app starts again from its launcher, as the screen below showed the deleted project.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
