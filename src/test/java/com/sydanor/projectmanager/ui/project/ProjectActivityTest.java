/*
 * Robolectric test that walks ProjectActivity through folder navigation and its menus in one
 * sequence. It opens the screen inside a given folder through the "taskId" extra and checks that
 * the calendar and save-as-template actions pass the project id on. It then opens a child folder
 * from the list, climbs back with the toolbar's Up button, and renames and deletes the folder
 * through dialogs. The action bar title is the sign of which folder is shown, and each step relies
 * on the folder stack the step before left behind, so the order cannot change.
 */
package com.sydanor.projectmanager.ui.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.calendar.CalendarActivity;
import com.sydanor.projectmanager.ui.template.NewTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectActivityTest {

    @Test
    public void opensTheGivenFolderClimbsUpRenamesAndDeletesItAndStartsTheProjectsOtherScreens() {
        ProjectRepository repo = new ProjectRepository();
        CategoryRealmObject category = repo.createCategory("Work", 0xFF2196F3, 0xFF90CAF9);
        ProjectRealmObject project = repo.createProject("Launch", null, category, null, true, null, null);
        // Inner is created with Outer as its parent, so it becomes the only row shown when Outer
        // is open.
        TaskRealmObject outer = repo.createTask("Outer", project, null, 0, 0, 1, null, null, null, true);
        TaskRealmObject inner = repo.createTask("Inner", project, outer, 0, 0, 1, null, null, null, true);
        // projectId picks the project and taskId makes the screen open inside that folder rather
        // than at the project's root, as the title check shows.
        Intent intent = new Intent().putExtra("projectId", project.getId()).putExtra("taskId", outer.getId());
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        // Idling lets the posted loading finish before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Outer", activity.getSupportActionBar().getTitle());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // These menu actions only start activities; getNextStartedActivity takes each started
        // intent in turn, so each check sees its own.
        toolbar.getMenu().performIdentifierAction(R.id.action_project_calendar, 0);
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(project.getId(), calendar.getStringExtra("projectId"));
        toolbar.getMenu().performIdentifierAction(R.id.action_project_save_template, 0);
        Intent template = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTemplateActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(project.getId(), template.getStringExtra("projectId"));

        // Opening the inner folder stacks it; Up returns to the outer one, then leaves.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_task);
        // Without a real layout pass the list has no view holders and
        // findViewHolderForAdapterPosition can return null, so it is measured and laid out by
        // hand.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 0 is Inner, the only child of Outer.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(inner.getTaskName(), activity.getSupportActionBar().getTitle());
        // The Up button is found as an ImageButton among the toolbar's children rather than by id,
        // and clicking every ImageButton is expected to reach only that one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Outer", activity.getSupportActionBar().getTitle());

        // The folder's own menu renames it, and deletes it with its children, leaving its screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_folder_rename, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The rename action shows an AppCompat AlertDialog, fetched as the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_folder_name)).setText("Shell");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the title and the stored task name must change.
        assertEquals("Shell", activity.getSupportActionBar().getTitle());
        assertEquals("Shell", repo.getTaskById(outer.getId()).getTaskName());
        toolbar.getMenu().performIdentifierAction(R.id.action_folder_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Inner is checked, not Outer, to show that the children are deleted along with the
        // folder.
        assertNull(repo.getTaskById(inner.getId()));
        assertTrue(activity.isFinishing());
    }
}
