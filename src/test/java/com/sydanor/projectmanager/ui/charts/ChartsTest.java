/*
 * Drives the project progress and flow chart fragments against a project Garden, which has a
 * folder Beds holding Dig and a top-level task Buy seeds. Each fragment is hosted in a bare
 * AppCompatActivity at a fixed 600 by 2000 pixel size, so chart data, touch mapping and visibility
 * can be read directly. The line chart is fed from task logs written straight into the
 * repository's Realm, and the pie is tapped to drill into the folder and back. The radar reads
 * recorded progress, and the flow chart's JSON tree is read from the javascript URL loaded into
 * its WebView.
 */
package com.sydanor.projectmanager.ui.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.CategoryRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskLogRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private ProjectRepository repo;
    private ProjectRealmObject project;
    /**
     * folder is the parent of child, and task sits at the top level beside folder.
     */
    private TaskRealmObject folder, child, task;

    @Before
    public void setUp() {
        repo = new ProjectRepository();
        CategoryRealmObject category = repo.createCategory("Work", Color.RED, Color.YELLOW);
        project = repo.createProject("Garden", null, category, "", true, null, null);
        folder = repo.createTask("Beds", project, null, 0, 0, 2, "", null, null, true);
        child = repo.createTask("Dig", project, folder, 2, 0, 1, "", null, null, true);
        task = repo.createTask("Buy seeds", project, null, 1, 0, 1, "", null, null, true);
    }

    /**
     * commitNow attaches the fragment synchronously so getView() is ready at once. The exact
     * measure and layout give the charts a real size, which the pie tap coordinates depend on.
     */
    private View show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View v = fragment.getView();
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 2000);
        return v;
    }

    /**
     * A down and an up at the same point and time, which reads as a tap with no movement.
     */
    private void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Writes one log for task with the given creation time and project progress. copyToRealm needs
     * an open write transaction, hence the begin and commit around it, and the id embeds the time
     * so that each call gets a distinct one.
     */
    private void addLog(long created, float projectProgress) {
        TaskLogRealmObject log = new TaskLogRealmObject("log" + created, project, task, 1, 100f, new Date(created));
        log.setProjectProgress(projectProgress);
        repo.realm.beginTransaction();
        repo.realm.copyToRealm(log);
        repo.realm.commitTransaction();
    }

    @Test
    public void lineChartHasOnePointPerProgressLogInTimeOrder() {
        // The logs are added out of time order, and the third sits one second after day1 with
        // progress 0.
        long day1 = 1500000000000L, day2 = day1 + 86400000L;
        addLog(day2, 60f);
        addLog(day1, 30f);
        addLog(day1 + 1000, 0f);
        View v = show(ProjectProgressFragment.newInstance(project.getId()));
        // Draws the chart once into a bitmap of the laid-out size before it is inspected.
        v.draw(new Canvas(Bitmap.createBitmap(600, 2000, Bitmap.Config.ARGB_8888)));
        LineChart chart = v.findViewById(R.id.chart);

        // The chart should hold a single series of two points sorted by time, with x measured from
        // the first log: 0 for day1 and 86 400 000 ms for day2. The log with progress 0 gives no
        // point of its own.
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        Entry first = chart.getData().getDataSetByIndex(0).getEntryForIndex(0);
        Entry second = chart.getData().getDataSetByIndex(0).getEntryForIndex(1);
        assertEquals(0f, first.getX(), 0f);
        assertEquals(30f, first.getY(), 0f);
        assertEquals(86400000f, second.getX(), 0f);
        assertEquals(60f, second.getY(), 0f);
        // The axis formatter applied to the relative x must give the same label as
        // DateValueFormatter(0) applied to the absolute day2 time, so it adds the offset back.
        assertEquals(new DateValueFormatter(0).getFormattedValue(day2, null),
                chart.getXAxis().getValueFormatter().getFormattedValue(second.getX(), chart.getXAxis()));
    }

    @Test
    public void pieShowsWeightPercentagesAndDrillsIntoFolderAndBack() {
        View v = show(ProjectProgressFragment.newInstance(project.getId()));
        PieChart pie = v.findViewById(R.id.pichart);
        View back = v.findViewById(R.id.pie_back);
        PieDataSet slices = pie.getData().getDataSet();
        // Two top-level slices are expected. 66 and 33 are two thirds and one third cut to whole
        // numbers, matching the fourth createTask argument: 2 for Dig under Beds and 1 for Buy
        // seeds.
        assertEquals(2, slices.getEntryCount());
        assertEquals(66f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(33f, slices.getEntryForIndex(1).getValue(), 0f);
        assertEquals("66.0 %", pie.getData().getValueFormatter().getFormattedValue(66f, null, 0, null));
        // The back control stays hidden while the top level is shown.
        assertEquals(View.GONE, back.getVisibility());

        // The folder's slice covers the right of the centre.
        tap(pie, pie.getWidth() / 2f + pie.getHeight() / 4f, pie.getHeight() / 2f);
        // The tap above lands at the centre height, a quarter of the view's height to the right of
        // centre, which keeps it inside the pie in this tall view.
        slices = pie.getData().getDataSet();
        // Once drilled into Beds, its only child Dig fills the whole pie and back becomes visible.
        assertEquals(1, slices.getEntryCount());
        assertEquals("Dig", slices.getEntryForIndex(0).getLabel());
        assertEquals(100f, slices.getEntryForIndex(0).getValue(), 0f);
        assertEquals(View.VISIBLE, back.getVisibility());

        // Back restores the top-level slices, Beds first, and hides itself again.
        back.performClick();
        slices = pie.getData().getDataSet();
        assertEquals(2, slices.getEntryCount());
        assertEquals("Beds", slices.getEntryForIndex(0).getLabel());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void radarShowsTopLevelProgress() {
        // Dig is set to 50 and Buy seeds to 100, so the radar's first axis, Beds, is expected at
        // 50, the value of its one child.
        repo.updateTaskProgress(2, child.getId(), 50f);
        repo.updateTaskProgress(1, task.getId(), 100f);
        RadarChart radar = show(ProjectProgressFragment.newInstance(project.getId())).findViewById(R.id.radar_chart);

        IRadarDataSet set = radar.getData().getDataSetByIndex(0);
        assertEquals("Garden", set.getLabel());
        assertEquals(50f, set.getEntryForIndex(0).getValue(), 0f);
        assertEquals(100f, set.getEntryForIndex(1).getValue(), 0f);
        // The x-axis formatter maps index 1 to the second top-level name.
        assertEquals("Buy seeds", radar.getXAxis().getValueFormatter().getFormattedValue(1, radar.getXAxis()));
    }

    @Test
    public void flowChartPageGetsWholeTree() throws Exception {
        FlowChartFragment fragment = FlowChartFragment.newInstance(project.getId());
        View v = show(fragment);
        WebView web = v.findViewById(R.id.flow_webview);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to make the
        // fragment push its data.
        assertEquals("file:///android_asset/pages/flowchart.htm", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:updateTreeView("));
        // Drops the 26-character prefix checked above and the closing parenthesis. The argument
        // left over is a JSON array whose first element is the project root.
        JsonObject root = JsonParser.parseString(url.substring(26, url.length() - 1)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Garden", root.get("name").getAsString());
        JsonArray top = root.getAsJsonArray("children");
        assertEquals(2, top.size());
        assertEquals("Beds", top.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject dig = top.get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("Dig", dig.get("name").getAsString());
        // Each child carries its parent's name.
        assertEquals("Beds", dig.get("parent").getAsString());
        assertEquals("Buy seeds", top.get(1).getAsJsonObject().get("name").getAsString());

        // Download prints the page loaded with the same tree.
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
        // Menu item id 1 is handled as the download action, which loads the print WebView; its
        // page-finished callback is again fired by hand.
        WebView print = v.findViewById(R.id.webview_print);
        shadowOf(print).getWebViewClient().onPageFinished(print, shadowOf(print).getLastLoadedUrl());
        assertEquals(url, shadowOf(print).getLastLoadedUrl());

        // The asset is read directly to check that it defines the function the javascript URL
        // calls, since the shadow WebView never runs it.
        String page = new String(v.getContext().getAssets().open("pages/flowchart.htm").readAllBytes());
        assertTrue(page.contains("function updateTreeView(data)"));
    }
}
