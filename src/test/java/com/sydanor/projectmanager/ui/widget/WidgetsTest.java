/*
 * Exercises the app's two home-screen widgets against Robolectric's ShadowAppWidgetManager, with a
 * fresh category and active project seeded before each test. The single-project widget is bound
 * through WidgetConfActivity, which stores the chosen project under a widconf key; the tests then
 * check that the widget opens that project, redraws its progress ring after an update broadcast
 * and clears the key when it is deleted. The list widget is read through
 * AllProjectsWidgetService's factory, and a row's fill-in intent is merged into the provider's
 * template broadcast to check which project it opens.
 */
package com.sydanor.projectmanager.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.project.ProjectActivity;
import com.sydanor.projectmanager.ui.widget.allprojects.AllProjectsAppWidget;
import com.sydanor.projectmanager.ui.widget.allprojects.AllProjectsWidgetService;
import com.sydanor.projectmanager.ui.widget.singleprogress.AppWidget;
import com.sydanor.projectmanager.ui.widget.singleprogress.WidgetConfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    private ProjectRepository repo;
    private ProjectRealmObject project;
    private ShadowAppWidgetManager widgets;

    /**
     * Runs before every test, so each test gets new repository objects, a new project and a new
     * widget shadow.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        repo = new ProjectRepository();
        CategoryRealmObject category = repo.createCategory("Work", 0xFF2196F3, 0xFF90CAF9);
        project = repo.createProject("Launch", null, category, null, true, null, null);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates an AppWidget instance, runs the configuration screen for its id and picks row 0,
     * which is Launch, the only project. The screen must set RESULT_OK and finish, as a host needs
     * before it keeps a widget. Returns the widget id.
     */
    private int configureWidget() {
        int id = widgets.createWidget(AppWidget.class, R.layout.widget_layout);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity conf = Robolectric.buildActivity(WidgetConfActivity.class, intent).setup().get();
        ListView list = (ListView) conf.findViewById(R.id.widget_conf_listview);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertTrue(conf.isFinishing());
        return id;
    }

    /** The colour of the ring at 3 o'clock: the bar's colour once progress passes 25%. */
    /** The progress ring, drawn into a bitmap as RemoteViews can't host the view itself. */
    private static Bitmap ring(View widget) {
        // The ring is read as a bitmap from the ImageView; the cast only holds while the widget
        // sets a BitmapDrawable there.
        ImageView image = (ImageView) widget.findViewById(R.id.imageview_project_progress);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void configuresASingleProjectWidgetThatOpensTheProject() {
        int id = configureWidget();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Configuration stores the project id under "widconf:" plus the widget id; the deletion
        // test checks that the same key is removed.
        assertEquals(project.getId(), prefs.getString("widconf:" + id, null));

        View widget = widgets.getViewFor(id);
        assertEquals("Launch", ((TextView) widget.findViewById(R.id.textview_project_name)).getText().toString());
        // A click on the widget's root view opens ProjectActivity with the stored project's id as
        // projectId.
        widget.findViewById(R.id.widget_parent).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(project.getId(), opened.getStringExtra("projectId"));
    }

    @Test
    public void redrawsAfterProgressChangesAndForgetsADeletedWidget() {
        int id = configureWidget();
        // The first bitmap is kept so that a later redraw can be detected as a different object.
        Bitmap before = ring(widgets.getViewFor(id));

        TaskRealmObject task = repo.createTask("Ship", project, null, 2, 0, 1, null, null, null, true);
        // Setting progress on the project's only task gives the widget new progress to draw.
        repo.updateTaskProgress(2, task.getId(), 40);
        WidgetUpdater.updateAllWidgets(app);
        // Robolectric would hand these explicit broadcasts to every provider whose filter has the
        // action, so the one meant for AppWidget is given to it here, as Android does.
        Intent update = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent().getClassName().equals(AppWidget.class.getName())) update = sent;
        }
        // The update broadcast addressed to AppWidget carries the configured widget id as the
        // first entry of EXTRA_APPWIDGET_IDS.
        assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
        provider.onReceive(app, update);
        // assertNotSame only shows that a new Bitmap object was set; it does not compare pixels.
        assertNotSame(before, ring(widgets.getViewFor(id)));

        // The deleted broadcast names a single id through EXTRA_APPWIDGET_ID, and the provider
        // removes that widget's widconf entry.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("widconf:" + id));
    }

    @Test
    public void listWidgetShowsActiveProjectsAndOpensTheClickedOne() throws Exception {
        CategoryRealmObject category = project.getCategory();
        ProjectRealmObject second = repo.createProject("Garden", null, category, null, true, null, null);
        // Archive is created inactive, so the factory's count of 2 covers only Garden and Launch.
        repo.createProject("Archive", null, category, null, false, null, null);
        TaskRealmObject task = repo.createTask("Dig", second, null, 2, 0, 1, null, null, null, true);
        // At 25 progress on Garden's only task, the row text is formatted as 25.0%.
        repo.updateTaskProgress(2, task.getId(), 25);
        ArrayList<ProjectRealmObject> order = new ArrayList<>();
        order.add(second);
        order.add(project);
        // The active order puts Garden before Launch, which is why row 0 shows Garden.
        repo.updateProjectActiveOrder(order);
        widgets.createWidget(AllProjectsAppWidget.class, R.layout.widget_all_projects);

        // The service builds the list factory; a bare intent is enough here because the factory
        // reads the active projects from the repository.
        AllProjectsWidgetService service = Robolectric.setupService(AllProjectsWidgetService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        assertEquals(2, factory.getCount());
        // Marked as a list row, as the host's list adapter does, so its fill-in intent is applied.
        RemoteViews rowViews = factory.getViewAt(0);
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View view = rowViews.apply(app, null);
        assertEquals("Garden", ((TextView) view.findViewById(R.id.project_name)).getText().toString());
        assertEquals("25.0%", ((TextView) view.findViewById(R.id.project_progress)).getText().toString());

        // A row click fills the list's template broadcast with the row's project id.
        View container = view.findViewById(R.id.widget_proj_holder_container);
        // Applying the row stores its fill-in response as a view tag under the framework id named
        // fillInIntent, so it is read back from there.
        RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) container
                .getTag(app.getResources().getIdentifier("fillInIntent", "id", "android"));
        Intent fillIn = response.getLaunchOptions(container).first;
        // FLAG_NO_CREATE returns the PendingIntent the list widget already registered for this
        // action and class, or null if it registered none. send() merges the row's fill-in intent
        // into it.
        PendingIntent template = PendingIntent.getBroadcast(app, 0,
                new Intent(app, AllProjectsAppWidget.class).setAction("com.example.android.stackwidget.TOAST_ACTION"),
                PendingIntent.FLAG_NO_CREATE);
        template.send(app, 0, fillIn);
        // Idling delivers the broadcast; the provider then starts ProjectActivity with the row's
        // project id.
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second.getId(), opened.getStringExtra("projectId"));
    }
}
