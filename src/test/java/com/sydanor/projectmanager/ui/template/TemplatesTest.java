/*
 * Drives the template screens end to end under Robolectric and checks both what the screens show
 * and what ProjectRepository returns afterwards. Each test starts an activity, works its toolbar
 * menus, buttons and dialogs through the small helpers, then uses next() to follow the intent that
 * screen started, so screens chain the way a user would move through them. An idle() follows every
 * action that posts work, so dialogs, toasts and database writes are in place before they are
 * checked. Data that is not itself under test is seeded directly through the repository.
 */
package com.sydanor.projectmanager.ui.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.itemtouch.ItemMoveAdapter;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;
import com.sydanor.projectmanager.ui.main.MainActivity;
import com.sydanor.projectmanager.ui.project.ProjectActivity;
import com.sydanor.projectmanager.ui.template.task.NewTemplateTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Used both to seed data and to read back what the activities saved, so assertions see the
     * same stored templates, tasks and projects the screens wrote.
     */
    private final ProjectRepository repository = new ProjectRepository();

    /**
     * Runs everything queued on the main looper. Without this, posted work such as showing a
     * dialog or inflating a menu may not have happened yet when the next line looks for it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are
     * inflated and clickable on return. A null intent is passed for screens that need no extras.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the intent the given activity last started, asserts it targets the expected class and
     * starts that class with the same intent, so extras such as templateId carry over. Each call
     * consumes one started intent; if none was started, the intent is null and the class-name
     * check throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * Idles first so the toolbar's menu is inflated before it is read. performIdentifierAction
     * runs the item as if tapped; the returned flag is ignored by every caller.
     */
    private static boolean menu(Activity activity, int toolbarId, int itemId) {
        idle();
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Presses the positive button of whichever dialog opened last, then idles so that the button's
     * effects, such as toasts, saves and view updates, have run before the caller asserts.
     */
    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A RecyclerView here gets no layout pass of its own, so measuring and laying it out in a 480
     * by 1600 box is what creates view holders; without it findViewHolderForAdapterPosition
     * returns null. Only rows that fit in that box get a holder.
     */
    private static String rowText(RecyclerView list, int position, int viewId) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    @Test
    public void createTemplateWithFolderAndCounterThenProjectFromIt() {
        // With firstRun false, MainActivity stays open instead of finishing and sending the user
        // to the intro, as InitialLoadActivityTest shows happens on a fresh start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstRun", false).commit();
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.toolbar, R.id.action_templates);
        TemplatesActivity list = next(main, TemplatesActivity.class);
        list.findViewById(R.id.fab_add_template).performClick();
        NewTemplateActivity form = next(list, NewTemplateActivity.class);
        // Saving with an empty name only shows a toast; the assertion below confirms nothing was
        // written.
        menu(form, R.id.toolbar_new_template, R.id.action_task_done);
        assertEquals("Please enter a template name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, repository.findAllTemplates().size());
        ((EditText) form.findViewById(R.id.editText_template_name)).setText("Release");
        menu(form, R.id.toolbar_new_template, R.id.action_task_done);
        // A successful save finishes the form and starts TemplateActivity for the new template,
        // which next() follows below.
        assertTrue(form.isFinishing());
        TemplateRealmObject template = repository.findAllTemplates().get(0);

        TemplateActivity tree = next(form, TemplateActivity.class);
        assertEquals("Release", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());
        tree.findViewById(R.id.fab_add_folder).performClick();
        idle();
        AlertDialog folderDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folderDialog.findViewById(R.id.editText_folder_name)).setText("Build");
        // A weight too large for an int is refused like 0.
        ((EditText) folderDialog.findViewById(R.id.editText_weight)).setText("99999999999");
        clickPositive();
        assertEquals("Task weight should be minimum 1", ShadowToast.getTextOfLatestToast());
        // A refused weight keeps the dialog open, so the same dialog is edited again and
        // resubmitted.
        assertTrue(folderDialog.isShowing());
        ((EditText) folderDialog.findViewById(R.id.editText_weight)).setText("2");
        clickPositive();
        TemplateTaskRealmObject folder = repository.findTemplateFoldersByTemplate(template.getId()).get(0);
        assertEquals("Build", folder.getTaskName());
        assertEquals(2, folder.getWeight());
        // Saving the folder also opens it, which is why the toolbar now shows the folder name
        // rather than the template name.
        assertEquals("Build", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());

        // A counter task in the opened folder: refused without a maximum, saved with one.
        tree.findViewById(R.id.fab_add_task).performClick();
        // The add-task button starts the form from the tree; because the folder is open, the task
        // is saved under that folder.
        NewTemplateTaskActivity taskForm = next(tree, NewTemplateTaskActivity.class);
        ((EditText) taskForm.findViewById(R.id.textView_task_name)).setText("Tests");
        ((Spinner) taskForm.findViewById(R.id.spinner_type)).setSelection(2);
        menu(taskForm, R.id.category_Toolbar, R.id.action_task_done);
        assertEquals("Maximum value of counter is missing", ShadowToast.getTextOfLatestToast());
        // A maximum too large for an int is taken as none.
        taskForm.findViewById(R.id.type_max_root).performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus()).setText("99999999999");
        clickPositive();
        menu(taskForm, R.id.category_Toolbar, R.id.action_task_done);
        assertEquals("Maximum value of counter is missing", ShadowToast.getTextOfLatestToast());
        assertFalse(taskForm.isFinishing());
        taskForm.findViewById(R.id.type_max_root).performClick();
        idle();
        AlertDialog maxDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) maxDialog.getWindow().getDecorView().findFocus()).setText("10");
        clickPositive();
        menu(taskForm, R.id.category_Toolbar, R.id.action_task_done);
        assertTrue(taskForm.isFinishing());
        RealmResults<TemplateTaskRealmObject> children = repository.findTemplateTasksByParent(template.getId(), folder.getId());
        assertEquals(1, children.size());
        // Spinner position 2 is stored as type 3; the later test picks position 1 and gets type 2,
        // so a position n is saved as type n + 1.
        assertEquals(3, children.get(0).getType());
        assertEquals(10, children.get(0).getValueMax());

        // Back leaves the folder for the template root.
        tree.onBackPressed();
        idle();
        assertEquals("Release", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());

        // A project made from the template gets the same tree.
        CategoryRealmObject category = repository.createCategory("Work", 1, 2);
        // Passing the template id makes createProject copy the template's folders and tasks,
        // including the counter maximum, into the new project.
        ProjectRealmObject project = repository.createProject("App", template.getId(), category, "", true, null, null);
        List<TaskRealmObject> folders = repository.findFoldersByParent(project.getId(), null);
        assertEquals("Build", folders.get(0).getTaskName());
        List<TaskRealmObject> tasks = repository.findChildTasksOrdered(project.getId(), folders.get(0).getId());
        assertEquals("Tests", tasks.get(0).getTaskName());
        assertEquals(10, tasks.get(0).getValueMax());

        // A new TemplatesActivity lists template names as plain strings. Clicking row 0 starts an
        // activity carrying that template's id as templateId.
        ListView names = start(TemplatesActivity.class, null).findViewById(R.id.listview_templates);
        assertEquals("Release", names.getAdapter().getItem(0));
        names.performItemClick(null, 0, 0);
        assertEquals(template.getId(), shadowOf((Activity) names.getContext()).getNextStartedActivity().getStringExtra("templateId"));
    }

    /**
     * Moving a row through the adapter's ItemMoveAdapter interface must reorder both the stored
     * order and the displayed rows.
     */
    @Test
    public void reorderTemplateTasks() {
        TemplateRealmObject template = repository.createTemplate("Trip", "");
        // Two root tasks are created in the order Pack, then Book; the move below puts Book first.
        repository.createTemplateTask("Pack", template, null, 1, 0, 1);
        repository.createTemplateTask("Book", template, null, 1, 0, 1);
        TemplateActivity tree = start(TemplateActivity.class,
                new Intent().putExtra("templateId", template.getId()));
        RecyclerView list = tree.findViewById(R.id.recyclerview_task);
        ((ItemMoveAdapter) list.getAdapter()).onItemMove(1, 0);
        RealmResults<TemplateTaskRealmObject> tasks = repository.findTemplateTasksByParent(template.getId(), null);
        assertEquals("Book", tasks.get(0).getTaskName());
        assertEquals("Pack", tasks.get(1).getTaskName());
        assertEquals("Book", rowText(list, 0, R.id.textview_view_holder_task_boolean));
    }

    @Test
    public void saveProjectAsTemplateThenEditAndDeleteIt() {
        CategoryRealmObject category = repository.createCategory("Work", 1, 2);
        ProjectRealmObject project = repository.createProject("App", null, category, "", true, null, null);
        // A folder, Build, with one child task, Compile, gives the saved template a two-level tree
        // to check.
        TaskRealmObject folder = repository.createTask("Build", project, null, 0, 0, 1, null, null, null, false);
        repository.createTask("Compile", project, folder, 1, 0, 1, null, null, null, false);

        ProjectActivity projectScreen = start(ProjectActivity.class,
                new Intent().putExtra("projectId", project.getId()));
        // Save-as-template on the project screen opens the same NewTemplateActivity form, which
        // copies the project's tree into the template on save.
        menu(projectScreen, R.id.toolbar, R.id.action_project_save_template);
        NewTemplateActivity form = next(projectScreen, NewTemplateActivity.class);
        ((EditText) form.findViewById(R.id.editText_template_name)).setText("From app");
        menu(form, R.id.toolbar_new_template, R.id.action_task_done);
        TemplateRealmObject template = repository.findAllTemplates().get(0);
        assertEquals("From app", template.getName());

        // The controller is kept so that the screen can be paused and resumed later to see the
        // renamed title.
        ActivityController<TemplateActivity> treeScreen = Robolectric.buildActivity(TemplateActivity.class,
                new Intent().putExtra("templateId", template.getId())).setup();
        TemplateActivity tree = treeScreen.get();
        RecyclerView list = tree.findViewById(R.id.recyclerview_task);
        assertEquals("Build", rowText(list, 0, R.id.textview_folder_name));
        // Clicking the folder row opens it; the list then holds only the folder's single child.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list = tree.findViewById(R.id.recyclerview_task);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Compile", rowText(list, 0, R.id.textview_view_holder_task_boolean));

        // Edit from the tree's menu (back on the tree, its title is the new name), then delete.
        tree.onBackPressed();
        menu(tree, R.id.toolbar_template, R.id.action_project_settings);
        // The settings item starts the template form in edit mode; the intent is kept because the
        // form is started from it twice.
        Intent edit = shadowOf(tree).getNextStartedActivity();
        form = start(NewTemplateActivity.class, edit);
        ((EditText) form.findViewById(R.id.editText_template_name)).setText("Renamed");
        menu(form, R.id.toolbar_new_template, R.id.action_task_done);
        // The template reference read earlier reflects the rename without a new query, because
        // Realm objects are live views of stored data.
        assertEquals("Renamed", template.getName());
        // A pause and resume of the tree screen is what brings its toolbar title up to date with
        // the new name.
        treeScreen.pause().resume();
        assertEquals("Renamed", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());
        form = start(NewTemplateActivity.class, edit);
        // Delete first asks for confirmation; confirming removes the template and starts
        // TemplatesActivity, which then lists nothing.
        menu(form, R.id.toolbar_new_template, R.id.action_task_delete);
        clickPositive();
        assertEquals(0, repository.findAllTemplates().size());
        assertEquals(TemplatesActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        ListView names = start(TemplatesActivity.class, null).findViewById(R.id.listview_templates);
        assertEquals(0, names.getAdapter().getCount());
    }

    @Test
    public void editAndDeleteTaskThenRenameAndDeleteFolder() {
        TemplateRealmObject template = repository.createTemplate("Trip", "");
        TemplateTaskRealmObject folder = repository.createTemplateTask("Plan", template, null, 0, 0, 1);
        TemplateTaskRealmObject task = repository.createTemplateTask("Route", template, folder, 1, 0, 1);
        TemplateActivity tree = start(TemplateActivity.class,
                new Intent().putExtra("templateId", template.getId()));
        RecyclerView list = tree.findViewById(R.id.recyclerview_task);
        // Called only for its layout pass, so that the folder row has a view holder to click.
        rowText(list, 0, R.id.textview_folder_name);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        list = tree.findViewById(R.id.recyclerview_task);
        rowText(list, 0, R.id.textview_view_holder_task_boolean);
        // Clicking the task's text view opens the task form in edit mode, with the task's name
        // filled in.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_view_holder_task_boolean).performClick();
        Intent edit = shadowOf(tree).getNextStartedActivity();
        NewTemplateTaskActivity form = start(NewTemplateTaskActivity.class, edit);
        assertEquals("Route", ((EditText) form.findViewById(R.id.textView_task_name)).getText().toString());
        ((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        form.findViewById(R.id.weight_root).performClick();
        idle();
        AlertDialog weightDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText weight = weightDialog.findViewById(R.id.editText_weight);
        // A weight of 0 is refused with a toast and the dialog stays open.
        weight.setText("0");
        clickPositive();
        assertEquals("Task weight should 1 or greater", ShadowToast.getTextOfLatestToast());
        // A value that overflows an int is refused too; the toast count rising to 2 shows a second
        // refusal was reported.
        weight.setText("99999999999");
        clickPositive();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(weightDialog.isShowing());
        weight.setText("3");
        clickPositive();
        menu(form, R.id.category_Toolbar, R.id.action_task_done);
        // Spinner position 1 is saved as type 2, and the weight saved is the last accepted value,
        // 3.
        assertEquals(2, task.getType());
        assertEquals(3, task.getWeight());

        // A change of the weight alone is asked about before leaving.
        form = start(NewTemplateTaskActivity.class, edit);
        form.findViewById(R.id.weight_root).performClick();
        idle();
        weightDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) weightDialog.findViewById(R.id.editText_weight)).setText("4");
        clickPositive();
        // With an unsaved weight change, back shows a confirmation dialog and leaves the form
        // open.
        form.onBackPressed();
        idle();
        assertFalse(form.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Delete plus confirmation removes the task, leaving the folder empty.
        menu(form, R.id.category_Toolbar, R.id.action_task_delete);
        clickPositive();
        assertEquals(0, repository.findTemplateTasksByParent(template.getId(), folder.getId()).size());

        // The tree is still inside the folder, so rename and delete act on that folder.
        menu(tree, R.id.toolbar_template, R.id.action_folder_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_folder_name)).setText("Planning");
        clickPositive();
        assertEquals("Planning", folder.getTaskName());
        assertEquals("Planning", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());
        // Deleting the folder removes it from the template root, and the tree returns to the root,
        // titled with the template name.
        menu(tree, R.id.toolbar_template, R.id.action_folder_delete);
        clickPositive();
        assertEquals(0, repository.findTemplateTasksByParent(template.getId(), null).size());
        assertEquals("Trip", ((Toolbar) tree.findViewById(R.id.toolbar_template)).getTitle().toString());
    }
}
