/*
 * Checks the combined task list opened by the main toolbar's All Tasks action. Seven tasks spread
 * over an active Home project, an active Office project and an inactive Old project are shown as
 * date headers followed by task names, with undated tasks under No Date at the end. The test
 * changes the project and sort spinners and the order toggle, then taps a row, reloads after
 * progress changes and sorts by progress. After each step it reads the visible rows.
 */
package com.sydanor.projectmanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The 2400dp tall screen lets the RecyclerView lay out every row at once, so rows() sees the whole
 * list without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AllTasksFragmentTest {

    private final ProjectRepository repository = new ProjectRepository();

    /**
     * Creates a task with fixed values for everything except the name, project, parent and dates.
     */
    private TaskRealmObject task(String name, ProjectRealmObject project, TaskRealmObject parent, Date start, Date end) {
        return repository.createTask(name, project, parent, 1, 1, 1, null, start, end, true);
    }

    /**
     * Gives local time on the given day of January 2030 (month 0) at the given hour.
     */
    private static Date day(int day, int hour) {
        return new GregorianCalendar(2030, 0, day, hour, 0).getTime();
    }

    /**
     * Formats midnight of that day the way header rows show it, so header(3) matches the header
     * for 3 January.
     */
    private static String header(int day) {
        return new SimpleDateFormat("dd MMM yy").format(day(day, 0));
    }

    /** The rows shown: header texts and task names. */
    private static List<String> rows(MainActivity activity) {
        // Idles first so pending adapter updates are laid out. A row without a task name view is a
        // header.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview_combined);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.combined_task_name);
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.header_textview)).getText().toString());
        }
        return rows;
    }

    @Test
    public void opensOnAllProjectsByStartDateThenSortsByEndDateBothWaysAndFiltersByProject() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("firstRun", false).commit();
        CategoryRealmObject category = repository.createCategory("Work", Color.BLUE, Color.CYAN);
        ProjectRealmObject home = repository.createProject("Home", null, category, null, true, null, null);
        ProjectRealmObject office = repository.createProject("Office", null, category, null, true, null, null);
        ProjectRealmObject old = repository.createProject("Old", null, category, null, false, null, null);
        // Rooms is the parent of Clean and Paint and is not listed itself in any list below.
        // Archive, in the inactive Old project, does not appear in any list either.
        TaskRealmObject rooms = repository.createTask("Rooms", home, null, 0, 1, 1, null, day(1, 9), day(9, 9), true);
        task("Plan", home, null, null, null);
        task("Clean", home, rooms, day(3, 9), day(10, 15));
        TaskRealmObject fix = task("Fix", home, null, day(5, 9), day(12, 9));
        TaskRealmObject paint = task("Paint", home, rooms, day(3, 8), day(10, 10));
        task("Report", office, null, day(4, 9), day(14, 9));
        task("Archive", old, null, day(2, 9), day(11, 9));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu()
                .performIdentifierAction(R.id.action_all_tasks, 0);

        // It opens on all active projects, by start date, ascending.
        assertEquals(Arrays.asList(header(3), "Paint", "Clean", header(4), "Report", header(5), "Fix", "No Date", "Plan"),
                rows(activity));
        // In the list just checked, Paint precedes Clean on 3 January because it starts at 8:00
        // against Clean's 9:00.
        assertEquals("All Tasks", activity.getSupportActionBar().getTitle());

        // Each spinner's first row is its hint: Home is the project row after All.
        Spinner projects = activity.findViewById(R.id.spinner_projects);
        Spinner sort = activity.findViewById(R.id.spinner_sort);
        projects.setSelection(2);
        // Sort index 2 groups the tasks by end day, and on 10 January Paint (10:00) comes before
        // Clean (15:00).
        sort.setSelection(2);
        assertEquals(Arrays.asList(header(10), "Paint", "Clean", header(12), "Fix", "No Date", "Plan"), rows(activity));

        ToggleSwitch order = activity.findViewById(R.id.sort_order);
        // The toggle's first child switches to descending order: days and times within a day both
        // reverse, while No Date stays last.
        order.getChildAt(0).performClick();
        assertEquals(Arrays.asList(header(12), "Fix", header(10), "Clean", "Paint", "No Date", "Plan"), rows(activity));

        // All adds Office's Report, while Old's Archive is still left out.
        projects.setSelection(1);
        assertEquals(Arrays.asList(header(14), "Report", header(12), "Fix", header(10), "Clean", "Paint", "No Date", "Plan"),
                rows(activity));
        projects.setSelection(3);
        // With only Report in the list, no No Date section is shown.
        assertEquals(Arrays.asList(header(14), "Report"), rows(activity));
        // The project hint itself stands for all projects.
        projects.setSelection(0);
        // Nine rows, the same as with the All selection.
        assertEquals(9, rows(activity).size());

        // A tap opens the task's project at the task's folder.
        projects.setSelection(2);
        RecyclerView list = activity.findViewById(R.id.recyclerview_combined);
        // Called only to idle and lay out before the children are read. Row 4 of the descending
        // end-date Home list is Paint.
        rows(activity);
        list.getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(home.getId(), intent.getStringExtra("projectId"));
        // The intent carries Paint's parent, Rooms, as taskId.
        assertEquals(rooms.getId(), intent.getStringExtra("taskId"));

        // Progress recorded there shows when the list is back.
        repository.updateTaskProgress(1, paint.getId(), 100);
        // Pausing and resuming reloads the list, so the new progress is read.
        controller.pause().resume();
        rows(activity);
        assertEquals("100.0%", ((TextView) list.getChildAt(4).findViewById(R.id.combined_task_progress)).getText().toString());

        // By progress, descending, each task stays under its own end date.
        repository.updateTaskProgress(1, fix.getId(), 50);
        // Sort index 3 orders by progress, descending: Paint at 100, then Fix at 50, then the
        // untouched Clean. As a result, the 10 January header appears twice.
        sort.setSelection(3);
        assertEquals(Arrays.asList(header(10), "Paint", header(12), "Fix", header(10), "Clean", "No Date", "Plan"),
                rows(activity));
    }
}
