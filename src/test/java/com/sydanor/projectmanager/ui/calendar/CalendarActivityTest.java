/*
 * Checks that the calendar screen lists a project's own start and end dates and its tasks' dates
 * in day order. A project running 10 to 19 January 2024 gets four tasks: one with both dates, one
 * with only a start, one with only an end, and one with none. The activity opens on the project's
 * id extra, and the test collects the text of every coloured agenda row.
 */
package com.sydanor.projectmanager.ui.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Test
    public void listsProjectDatesAndDatedTasks() {
        // Dates as the app's pickers give them: midnight of a day.
        Calendar midnight = Calendar.getInstance();
        // clear() zeroes every field, hour and milliseconds included, so the three-argument set
        // below gives exactly midnight rather than midnight plus the current time of day.
        midnight.clear();
        midnight.set(2024, Calendar.JANUARY, 10);
        long day = 86400000L, start = midnight.getTimeInMillis();
        ProjectRepository repo = new ProjectRepository();
        CategoryRealmObject category = repo.createCategory("Work", Color.BLUE, Color.CYAN);
        // The project runs from start to start + 9 days, that is from 10 to 19 January.
        ProjectRealmObject project = repo.createProject("House", null, category, "", true, new Date(start), new Date(start + 9 * day));
        repo.createTask("Paint", project, null, 2, 0, 1, "", new Date(start + day), new Date(start + 2 * day), true);
        repo.createTask("Order tiles", project, null, 1, 0, 1, "", new Date(start + 4 * day), null, true);
        repo.createTask("Pay", project, null, 1, 0, 1, "", null, new Date(start + 6 * day), true);
        repo.createTask("Someday", project, null, 1, 0, 1, "", null, null, true);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("projectId", project.getId());
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();

        // The agenda's first child holds one TextView per row, day headers and events alike.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.agenda_calendar_view)).getChildAt(0);
        List<String> events = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            // Day headers have no background colour; event rows have the category's.
            if (row.getBackground() != null)
                events.add(row.getText().toString());
        }
        // Paint, dated 11 and 12 January, shows twice with no suffix. Tasks with only one date are
        // tagged Task Start or Task End, and Someday, which has no date, does not appear.
        assertEquals(Arrays.asList("House\nProject start date", "Paint", "Paint", "Order tiles\nTask Start",
                "Pay\nTask End", "House\nProject end date"), events);
    }
}
