/*
 * Checks the projects dashboard on the main screen: the cards it shows for active projects, their
 * progress circles, their start or due labels, and dragging a card to reorder it. Projects are
 * created with dates given as offsets from the current time, and cards are read back in display
 * order by title. The drag is built from raw touch events, with the main looper advanced between
 * them. The saved order is checked both in the repository and on a freshly started MainActivity.
 */
package com.sydanor.projectmanager.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.project.NewProjectActivity;
import com.sydanor.projectmanager.ui.project.ProjectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ProjectsDashboardFragmentTest {

    /**
     * One hour and one day in milliseconds.
     */
    private static final long H = 3600_000L, D = 24 * H;

    private ProjectRepository repository;
    private CategoryRealmObject category;

    @Before
    public void setUp() {
        // Every test starts with firstRun cleared and one category, Work, shared by all its
        // projects.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("firstRun", false).commit();
        repository = new ProjectRepository();
        category = repository.createCategory("Work", Color.BLUE, Color.CYAN);
    }

    /**
     * start and end are offsets in milliseconds from now, and null leaves that date unset. For
     * example, end 5 * D + H gives a due date five days and one hour away.
     */
    private ProjectRealmObject project(String name, boolean active, Long start, Long end) {
        long now = System.currentTimeMillis();
        return repository.createProject(name, null, category, null, active,
                start == null ? null : new Date(now + start), end == null ? null : new Date(now + end));
    }

    /** Each card's title with the card, in the order shown. */
    private static Map<String, View> cards(MainActivity activity) {
        // A LinkedHashMap keeps the order the cards are shown in. Titles must be distinct, since a
        // repeated title would replace the earlier card.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerview_smart_dashboard);
        Map<String, View> cards = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.put(((TextView) card.findViewById(R.id.textview_viewholder_project_single)).getText().toString(), card);
        }
        return cards;
    }

    /**
     * Returns null when the remaining-time label is hidden, so a hidden label can be told apart
     * from any shown text.
     */
    private static String label(View card) {
        TextView view = card.findViewById(R.id.textview_viewholder_project_single_remaining);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void cardsShowProgressAndStartOrDueLabels() {
        // Each due offset carries an extra hour so the time passing before the cards are bound
        // cannot drop it below the whole number asserted: 20 * D + H shows as 20 days, not 19.
        TaskRealmObject task = repository.createTask("Draft", project("Progress", true, null, 20 * D + H), null, 2, 1, 1, null, null, null, true);
        repository.updateTaskProgress(2, task.getId(), 40);
        task = repository.createTask("All", project("Finished", true, null, null), null, 1, 1, 1, null, null, null, true);
        repository.updateTaskProgress(1, task.getId(), 100);
        project("Days", true, null, 5 * D + H);
        project("One day", true, null, D + H);
        // Hours started a day ago and ends in three and a half hours, which shows as 3 hours left
        // to finish.
        project("Hours", true, -D, 3 * H + H / 2);
        project("Minutes", true, null, H / 2);
        project("Overdue", true, -5 * D, -2 * D);
        project("Starts", true, 3 * D + H, 9 * D);
        project("Starts tomorrow", true, D + H, 9 * D);
        // 5 * H + H / 6 is five hours and ten minutes, shown as 5 hours.
        project("Starts today", true, 5 * H + H / 6, 9 * D);
        project("Undated", true, null, null);
        project("Inactive", false, null, null);

        Map<String, View> cards = cards(Robolectric.buildActivity(MainActivity.class).setup().get());

        // All the active projects appear in creation order, and Inactive is absent.
        assertEquals("[Progress, Finished, Days, One day, Hours, Minutes, Overdue, Starts, Starts tomorrow, "
                + "Starts today, Undated]", cards.keySet().toString());
        CircleProgressView circle = cards.get("Progress").findViewById(R.id.circleView_viewholder_project_single);
        // The single task at 40 gives the project circle a value of 40 and the text 40%.
        assertEquals(40f, circle.getCurrentValue(), 0);
        assertEquals("40%", circle.getText().toString());
        assertEquals("20 days left", label(cards.get("Progress")));
        View finished = cards.get("Finished");
        // The completed marker shows for the project whose only task reached 100.
        assertEquals(View.VISIBLE, finished.findViewById(R.id.textview_viewholder_project_single_completed).getVisibility());
        assertNull(label(finished));
        assertEquals("Only 5 days left", label(cards.get("Days")));
        assertEquals("Only 1 day left", label(cards.get("One day")));
        assertEquals("3 hours left to finish", label(cards.get("Hours")));
        assertEquals("Less than an hour left to finish", label(cards.get("Minutes")));
        assertEquals("Project Overdue", label(cards.get("Overdue")));
        assertEquals("3 days left to start", label(cards.get("Starts")));
        assertEquals("1 day left to start", label(cards.get("Starts tomorrow")));
        assertEquals("5 hours left to start", label(cards.get("Starts today")));
        assertNull(label(cards.get("Undated")));
    }

    /**
     * Dispatches one event at the centre of card at, moved down by dy pixels, to the list itself
     * so its item touch handling sees it. After each event, the event is recycled and posted work
     * is run.
     */
    private static void touch(RecyclerView list, int action, View at, int dy) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f + dy, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingACardSavesTheNewActiveOrderAndATapOpensIt() {
        // Three undated active projects, shown in creation order as A, B, C.
        for (String name : new String[]{"A", "B", "C"}) {
            project(name, true, null, null);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> cards = new ArrayList<>(cards(activity).values());
        RecyclerView list = activity.findViewById(R.id.recyclerview_smart_dashboard);

        // Long press on A, then drag it down onto C (the next row of the two-column grid).
        touch(list, MotionEvent.ACTION_DOWN, cards.get(0), 0);
        // Advancing the clock past the long-press timeout fires the long press that starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The list takes over the touch on the first move and drags on the next.
        touch(list, MotionEvent.ACTION_MOVE, cards.get(2), 20);
        touch(list, MotionEvent.ACTION_MOVE, cards.get(2), 20);
        // Releasing over C ends the drag, with A moved to third place.
        touch(list, MotionEvent.ACTION_UP, cards.get(2), 20);

        StringBuilder order = new StringBuilder();
        // A new repository reads back the saved order, appending each name followed by its
        // activeOrder, 0 to 2.
        for (ProjectRealmObject project : new ProjectRepository().findActiveProjectsByActiveOrder()) {
            order.append(project.getProjectName()).append(project.getActiveOrder());
        }
        assertEquals("B0C1A2", order.toString());
        // A fresh MainActivity shows the same order, so the reorder was stored and not only held
        // in the old list.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, View> shown = cards(activity);
        assertEquals("[B, C, A]", shown.keySet().toString());

        // A tap opens the project; the button opens the new project form.
        shown.get("B").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), intent.getComponent().getClassName());
        // The intent's projectId is that of the first project in the saved order, B.
        assertEquals(new ProjectRepository().findActiveProjectsByActiveOrder().get(0).getId(), intent.getStringExtra("projectId"));
        activity.findViewById(R.id.fab_new_project).performClick();
        assertEquals(NewProjectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
