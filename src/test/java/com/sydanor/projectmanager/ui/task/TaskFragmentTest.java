/*
 * Robolectric tests of the task list inside ProjectActivity and of the NewTaskActivity form. They
 * cover creating a folder and a counter task, picking dates and writing notes, recording progress
 * through each kind of row control and how it rolls up by weight, resetting progress when a task's
 * type changes, copying, deleting and dragging selected rows, and the form's input checks. setUp
 * gives each test a fresh category and a project named "Launch". The helpers open the project
 * screen, lay out the list so view holders exist, fetch and confirm the latest dialog, and search
 * a dialog's views for its EditText. Most steps are followed by idle so work posted on the main
 * looper lands before the next lookup or assertion.
 */
package com.sydanor.projectmanager.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.youkai.progressview.ProgressView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.CopyBottomSheet;
import com.sydanor.projectmanager.common.custom.EditTextActivity;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.project.ProjectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /**
     * These fields are created again in setUp before every test, so no test sees another test's
     * tasks.
     */
    private ProjectRepository repo;
    private CategoryRealmObject category;
    private ProjectRealmObject project;

    @Before
    public void setUp() {
        repo = new ProjectRepository();
        category = repo.createCategory("Work", 0xFF2196F3, 0xFF90CAF9);
        project = repo.createProject("Launch", null, category, null, true, null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only projectId is passed, so the screen opens at the project's root level.
     */
    private ProjectActivity openProject() {
        Intent intent = new Intent().putExtra("projectId", project.getId());
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Measures and lays out the list on every call, so the returned row reflects the adapter's
     * current data after earlier changes; position is an adapter position.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_task);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The latest dialog is cast to the AppCompat AlertDialog, so calling this while a dialog of
     * another class is the latest one throws ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the dialog, then idles so the handler's posted work has run.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search in child order that returns the first EditText found, or null when the
     * tree has none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Creates a task in this test's project under parent (null for the root), with the trailing
     * arguments fixed as null, null, null, true; only type, max and weight vary between calls.
     */
    private TaskRealmObject task(String name, TaskRealmObject parent, int type, int max, int weight) {
        return repo.createTask(name, project, parent, type, max, weight, null, null, null, true);
    }

    @Test
    public void createsAFolderAndACounterTaskInItThroughTheScreens() {
        ProjectActivity activity = openProject();
        activity.findViewById(R.id.fab_add_folder).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.editText_folder_name)).setText("Phase 1");
        // A weight too large for an int is refused like 0.
        ((EditText) dialog().findViewById(R.id.editText_weight)).setText("99999999999");
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it cannot be read as an
        // int, and the test expects the same minimum-weight toast as for 0 with the dialog still
        // open.
        press(dialog());
        assertEquals("Task weight should have minimum value 1", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.editText_weight)).setText("2");
        press(dialog());
        // The project has no other folders, so index 0 is the one just made.
        TaskRealmObject folder = repo.findFoldersByProject(project.getId()).get(0);
        assertEquals("Phase 1", folder.getTaskName());
        assertEquals(2, folder.getWeight());
        // After it is created the screen shows the inside of the new folder, which is why the next
        // task's intent carries this folder as parentTaskId.
        assertEquals("Phase 1", activity.getSupportActionBar().getTitle());

        activity.findViewById(R.id.fab_add_task).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(folder.getId(), next.getStringExtra("parentTaskId"));
        NewTaskActivity form = Robolectric.buildActivity(NewTaskActivity.class, next).setup().get();
        ((EditText) form.findViewById(R.id.edittext_task_name)).setText("Pages");
        ((Spinner) form.findViewById(R.id.spinner_task_type)).setSelection(2);
        // Idling lets the form react to the type change before the maximum row is clicked.
        idle();
        form.findViewById(R.id.layout_task_max).performClick();
        idle();
        // The maximum dialog's field is reached by searching its decor view, not by id.
        editTextIn(dialog().getWindow().getDecorView()).setText("8");
        press(dialog());
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_task_done, 0);

        assertTrue(form.isFinishing());
        TaskRealmObject counter = repo.findChildTasksOrdered(project.getId(), folder.getId()).get(0);
        assertEquals("Pages", counter.getTaskName());
        // Spinner position 2 is stored as type 3, and a later test stores position 0 as type 1, so
        // the stored type is one more than the position.
        assertEquals(3, counter.getType());
        assertEquals(8, counter.getValueMax());
    }

    /**
     * Opens the date dialog for viewId, sets the date and confirms; month is zero-based as in
     * DatePicker and GregorianCalendar, so 2 is March.
     */
    private static void pickDate(Activity form, int viewId, int year, int month, int day) {
        form.findViewById(viewId).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void picksProjectedDatesAndWritesNotesForANewTask() {
        ProjectActivity activity = openProject();
        activity.findViewById(R.id.fab_add_task).performClick();
        NewTaskActivity form = Robolectric.buildActivity(NewTaskActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.edittext_task_name)).setText("Ship");
        // The start date is picked first and the end date a month later.
        pickDate(form, R.id.textview_task_start, 2031, 2, 4);
        pickDate(form, R.id.textview_task_end, 2031, 3, 5);
        form.findViewById(R.id.textview_task_notes).performClick();
        Intent edit = shadowOf(form).getNextStartedActivity();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Store listing");
        // The editor is closed with back rather than a done action, and its text is still expected
        // to come back as the notes.
        editor.onBackPressed();
        shadowOf(form).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Store listing", ((TextView) form.findViewById(R.id.textview_task_notes)).getText().toString());
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_task_done, 0);

        TaskRealmObject task = repo.findChildTasksOrdered(project.getId(), null).get(0);
        // GregorianCalendar with no time fields gives local midnight, so the stored dates must be
        // the picked days at 00:00.
        assertEquals(new GregorianCalendar(2031, 2, 4).getTime(), task.getProjectedStartDate());
        assertEquals(new GregorianCalendar(2031, 3, 5).getTime(), task.getProjectedEndDate());
        assertEquals("Store listing", task.getNotes());
    }

    @Test
    public void recordsProgressWithEachControlAndRollsItUpByWeight() {
        // A folder "Design" with two children, Sketch (type 1) and Review (type 2), plus a root
        // counter "Pages" of type 3 with maximum 4 and weight 2.
        TaskRealmObject folder = task("Design", null, 0, 0, 1);
        task("Sketch", folder, 1, 0, 1);
        task("Review", folder, 2, 0, 1);
        task("Pages", null, 3, 4, 2);
        ProjectActivity activity = openProject();
        TextView header = (TextView) activity.findViewById(R.id.circleView_task_fragment);

        // Counter at the root: 2 of 4 is 50%, weight 2 against the empty folder's weight 1.
        row(activity, 1).findViewById(R.id.progressview_viewholder_counter).performClick();
        // Row 1 at the root is Pages, since Design was created first.
        idle();
        ((ProgressView) dialog().findViewById(R.id.record_progress)).setProgress(2);
        press(dialog());
        // The header is the weighted mean of the root rows: (1 × 0 + 2 × 50) / (1 + 2) = 33.3,
        // shown as "33%".
        assertEquals("33%", header.getText().toString());
        assertEquals("2/4", ((TextView) row(activity, 1).findViewById(R.id.progressview_viewholder_counter)).getText().toString());

        // Clicking the folder row opens it, so rows 0 and 1 are now Sketch and Review.
        row(activity, 0).performClick();
        idle();
        // Sketch is ticked through its row's checkbox view.
        row(activity, 0).findViewById(R.id.scb_view_holder_task).performClick();
        idle();
        // Review's progress circle opens a dialog whose record_progress view is a SeekBar, unlike
        // the counter's ProgressView.
        row(activity, 1).findViewById(R.id.circleView_viewholder_progress).performClick();
        idle();
        ((SeekBar) dialog().findViewById(R.id.record_progress)).setProgress(100);
        press(dialog());
        // With Sketch done and Review at 100, equal weights give the folder 100.
        assertEquals(100f, repo.getTaskById(folder.getId()).getProgress(), 0f);

        // Back climbs from the folder to the root rather than leaving the screen.
        activity.onBackPressed();
        idle();
        header = (TextView) activity.findViewById(R.id.circleView_task_fragment);
        // Now (1 × 100 + 2 × 50) / 3 = 66.7, shown as "66%", so the header drops the fraction
        // rather than rounding it.
        assertEquals("66%", header.getText().toString());
        // The folder row shows its progress with one decimal place, unlike the header.
        assertEquals("100.0%", ((TextView) row(activity, 0).findViewById(R.id.textview_folder_progress)).getText().toString());
        // Two of the three tasks are complete.
        assertEquals("1", ((TextView) activity.findViewById(R.id.textview_remaining_fragment_task)).getText().toString());
    }

    @Test
    public void changingATaskTypeResetsItsProgress() {
        // Review is given progress 60 through the repository before the screen opens.
        TaskRealmObject review = task("Review", null, 2, 0, 1);
        repo.updateTaskProgress(2, review.getId(), 60);
        ProjectActivity activity = openProject();
        // Tapping a row's progress text opens the edit form for that task.
        row(activity, 0).findViewById(R.id.textview_viewholder_task_progress_task).performClick();
        NewTaskActivity form = Robolectric.buildActivity(NewTaskActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Review", ((EditText) form.findViewById(R.id.edittext_task_name)).getText().toString());
        ((Spinner) form.findViewById(R.id.spinner_task_type)).setSelection(0);
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_task_done, 0);

        // Spinner position 0 is stored as type 1.
        assertEquals(1, repo.getTaskById(review.getId()).getType());
        assertEquals(0f, repo.getTaskById(review.getId()).getProgress(), 0f);
        // Review is the project's only task, so the project's progress falls to 0 with it.
        assertEquals(0f, repo.getProjectById(project.getId()).getProjectProgress(), 0f);
    }

    /**
     * Three root tasks; a long click on row 0 starts the selection with Alpha, and a click on row
     * 1 adds Beta, leaving Gamma unselected for the callers to check.
     */
    private ProjectActivity selectFirstTwo() {
        task("Alpha", null, 1, 0, 1);
        task("Beta", null, 1, 0, 1);
        task("Gamma", null, 1, 0, 1);
        ProjectActivity activity = openProject();
        row(activity, 0).performLongClick();
        idle();
        row(activity, 1).performClick();
        idle();
        return activity;
    }

    private static CopyBottomSheet copySelected(ProjectActivity activity) {
        // The copy button is found among the activity's views while the selection is active.
        activity.findViewById(R.id.action_tasks_copy).performClick();
        idle();
        Fragment taskFragment = activity.getSupportFragmentManager().findFragmentById(R.id.project_fragment);
        // The sheet is taken as the first child fragment of the task fragment, so this assumes it
        // is the only one there.
        return (CopyBottomSheet) taskFragment.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void copiesTwoSelectedTasksIntoAFolderOfAnotherProject() {
        // A second project with a folder "Inbox" is the paste target.
        ProjectRealmObject other = repo.createProject("Other", null, category, null, true, null, null);
        TaskRealmObject target = repo.createTask("Inbox", other, null, 0, 0, 1, null, null, null, true);
        ProjectActivity activity = selectFirstTwo();
        CopyBottomSheet sheet = copySelected(activity);
        RecyclerView list = (RecyclerView) sheet.getDialog().findViewById(R.id.copy_sheet_recyclerview);
        // The sheet lists projects first and then the folders of the chosen one, each picked by
        // its displayed text.
        clickItem(list, "Other");
        clickItem(list, "Inbox");
        sheet.getDialog().findViewById(R.id.paste_button).performClick();
        idle();

        assertEquals("Paste Successful", ShadowToast.getTextOfLatestToast());
        // Names go into a set so the check does not depend on the order the copies are stored in.
        HashSet<String> names = new HashSet<>();
        for (TaskRealmObject copy : repo.findChildTasksOrdered(other.getId(), target.getId())) {
            names.add(copy.getTaskName());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("Alpha") && names.contains("Beta"));
        // The source still has three tasks, so pasting copies rather than moves.
        assertEquals(3, repo.findChildTasksOrdered(project.getId(), null).size());
    }

    @Test
    public void pastingIntoTheSameProjectShowsTheCopies() {
        ProjectActivity activity = selectFirstTwo();
        CopyBottomSheet sheet = copySelected(activity);
        // Picking the current project and no folder pastes into its root level.
        clickItem((RecyclerView) sheet.getDialog().findViewById(R.id.copy_sheet_recyclerview), "Launch");
        sheet.getDialog().findViewById(R.id.paste_button).performClick();
        idle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_task);
        // 3 originals plus 2 copies make 5 rows, and Beta at row 4 shows the copies are added
        // after the originals in the order Alpha, Beta.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Beta", ((TextView) row(activity, 4).findViewById(R.id.textview_view_holder_task_boolean)).getText().toString());
    }

    /**
     * Builds a touch at the centre of at, in list coordinates, shifted down by dy: for a list at
     * window y 200 and a 100-tall row at y 300, y is 300 − 200 + 50 + dy. The event is recycled
     * after dispatch, and idling lets the drag handling run.
     */
    private static void touch(RecyclerView list, int action, View at, int dy) {
        int[] origin = new int[2], point = new int[2];
        list.getLocationInWindow(origin);
        at.getLocationInWindow(point);
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, point[0] - origin[0] + at.getWidth() / 2f,
                point[1] - origin[1] + at.getHeight() / 2f + dy, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * The tall screen qualifier is there so all three rows are laid out at once, letting
     * getChildAt index them by position.
     */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void dragsASelectedRowByItsHandleAndBackEndsTheSelection() {
        ProjectActivity activity = selectFirstTwo();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_task);
        // The selection's bar covers the Toolbar: nothing moves when the selection ends.
        int[] during = new int[2], after = new int[2];
        list.getLocationInWindow(during);
        // Alpha's handle is dragged down onto Gamma.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0).findViewById(R.id.imageview_viewholder_task_reorder), 0);
        // Two moves ending 10 and 20 pixels below Gamma's centre carry the drag past it before the
        // finger lifts.
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2), 10);
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2), 20);
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2), 20);
        StringBuilder order = new StringBuilder();
        for (TaskRealmObject task : repo.findChildTasksOrdered(project.getId(), null)) {
            order.append(task.getTaskName()).append(task.getOrder());
        }
        // Alpha ends last and the order values are renumbered 0, 1, 2 with no gaps.
        assertEquals("Beta0Gamma1Alpha2", order.toString());

        // Back is sent as a key down and up through the window callback, the path a real key press
        // takes, so the selection sees it; the test expects it to end the selection and not finish
        // the activity.
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isFinishing());
        list.getLocationInWindow(after);
        assertEquals(during[1], after[1]);
        // View type 1 is the plain row seen when no selection is active.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals("Alpha", ((TextView) row(activity, 2).findViewById(R.id.textview_view_holder_task_boolean)).getText().toString());
    }

    /**
     * Lays out the sheet's list, clicks the first row whose text equals text and returns, or
     * throws AssertionError naming the text if none matches.
     */
    private static void clickItem(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) item.findViewById(R.id.copy_sheet_view_holder_text)).getText().toString().equals(text)) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void deletesTheSelectedTasks() {
        ProjectActivity activity = selectFirstTwo();
        // The delete action is expected to remove Alpha and Beta at once, with no confirmation
        // dialog.
        activity.findViewById(R.id.action_tasks_delete).performClick();
        idle();

        List<TaskRealmObject> left = repo.findChildTasksOrdered(project.getId(), null);
        assertEquals(1, left.size());
        assertEquals("Gamma", left.get(0).getTaskName());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_task);
        assertEquals(1, list.getAdapter().getItemCount());
        // The action mode has ended, so the row is a checkbox row again.
        assertEquals(1, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void refusesAnEmptyNameAWeightOfZeroAndACounterWithoutMaximum() {
        // The form is opened directly with only a projectId, so a new task would go to the
        // project's root.
        Intent intent = new Intent().putExtra("projectId", project.getId());
        NewTaskActivity form = Robolectric.buildActivity(NewTaskActivity.class, intent).setup().get();
        Toolbar toolbar = (Toolbar) form.findViewById(R.id.toolbar);
        // Submitting with an empty name gives the first toast.
        toolbar.getMenu().performIdentifierAction(R.id.action_task_done, 0);
        assertEquals("Please enter a task name", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.layout_task_weight).performClick();
        idle();
        AlertDialog weightDialog = dialog();
        editTextIn(weightDialog.getWindow().getDecorView()).setText("0");
        // Weight 0 is refused with a toast and the dialog stays open.
        press(weightDialog);
        assertEquals("Task weight should 1 or greater", ShadowToast.getTextOfLatestToast());
        assertTrue(weightDialog.isShowing());
        editTextIn(weightDialog.getWindow().getDecorView()).setText("99999999999");
        press(weightDialog);
        // Three toasts so far (the empty name, weight 0 and this value) show the oversized weight
        // is refused too, while the dialog stays open.
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(weightDialog.isShowing());

        ((EditText) form.findViewById(R.id.edittext_task_name)).setText("Pages");
        ((Spinner) form.findViewById(R.id.spinner_task_type)).setSelection(2);
        idle();
        // A maximum too large for an int is taken as none.
        form.findViewById(R.id.layout_task_max).performClick();
        idle();
        editTextIn(dialog().getWindow().getDecorView()).setText("99999999999");
        press(dialog());
        toolbar.getMenu().performIdentifierAction(R.id.action_task_done, 0);
        // With no maximum kept, the counter cannot be saved: a toast, the form stays open and the
        // project has no tasks.
        assertEquals("Maximum value of counter is missing", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, repo.findChildTasksOrdered(project.getId(), null).size());
    }
}
