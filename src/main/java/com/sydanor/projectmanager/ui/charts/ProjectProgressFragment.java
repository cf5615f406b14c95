/*
 * Shows three MPAndroidChart charts for one project. A line chart plots project progress over time
 * from task logs. A pie chart shows how child task weights split at one level, lets the user drill
 * into container tasks and has a back button. A radar chart plots the progress of the top-level
 * tasks. onCreate loads the project by its argument id, and onCreateView binds the chart views
 * before running the setup methods that draw into them. The parentTaskId field carries the pie
 * chart's back target between calls.
 */
package com.sydanor.projectmanager.ui.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskLogRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ProjectProgressFragment extends Fragment {
    private String projectId;
    /**
     * The level the pie chart's back button returns to; it is rewritten on every setupPieChart
     * call and null means the top level.
     */
    private String parentTaskId;
    private ProjectRepository dbManager;
    private PieChart pieChart;
    private ImageView backButton;
    private LineChart lineChart;
    private ProjectRealmObject project;
    private RadarChart radarChart;

    public static ProjectProgressFragment newInstance(String projectId) {
        ProjectProgressFragment fragment = new ProjectProgressFragment();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The x values are milliseconds since the first log's createdMillis, so the first point sits
     * at x = 0 and DateValueFormatter adds startMillis back for labels. The y values are project
     * progress on a fixed 0–100 axis. Example: logs at t0 and t0 + 86400000 plot at x 0 and
     * 86400000, labelled with those two days.
     */
    private void setupLineChart(String projectId){
        lineChart.setDrawGridBackground(true);
        lineChart.animateXY(1000, 1000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("Data not available, Please try again later");

        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        rightAxis.setEnabled(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);
        xAxis.setAxisMinimum(0f);

        RealmResults<TaskLogRealmObject> results = dbManager.findTaskLogs(projectId, true);
        ArrayList<Entry> values = new ArrayList<>();
        long startMillis = 0;

        // The first returned log is the time origin; with no logs startMillis stays 0 and no data
        // is set, so the no-data text is shown.
        if(results.size() > 0){
            startMillis = results.get(0).getCreatedMillis();
        }
        for(TaskLogRealmObject taskLog : results){
            values.add(new Entry((float)(taskLog.getCreatedMillis() - startMillis), taskLog.getProjectProgress()));
        }
        xAxis.setValueFormatter(new DateValueFormatter(startMillis));

        if(values.size() > 0){
            LineDataSet dataset = new LineDataSet(values, "");
            dataset.setDrawFilled(true);

            // The line and point colours come from the project's category, with its lighter
            // variant used for the fill under the line.
            int categColor = project.getCategory().getCategoryColor();
            dataset.setColor(categColor);
            dataset.setCircleColor(categColor);
            dataset.setFillColor(project.getCategory().getCategoryColorLite());

            LineData data = new LineData(dataset);

            lineChart.setData(data);
            lineChart.invalidate();
        }
    }

    /**
     * Shows the children of the given task, or the top-level tasks when it is null. The field is
     * set to that task's own parent for the back button. Example: showing B's children where B's
     * parent is A stores A's id, so back shows A's children. Showing the children of a top-level
     * task stores null, so back returns to the top level. The parameter shadows the field here.
     */
    private void setupPieChart(String parentTaskId){
        if(parentTaskId != null){
            TaskRealmObject realmTask = dbManager.getTaskById(parentTaskId);
            realmTask = realmTask.getParent();
            if(realmTask != null){
                this.parentTaskId = realmTask.getId();
            }else{
                this.parentTaskId = null;
            }
        }else{
            this.parentTaskId = null;
        }

        // Tests the parameter, not the field, so the back button appears whenever a level below
        // the top is shown.
        if(parentTaskId != null){
            backButton.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.GONE);
        }

        pieChart.animateXY(1000, 1000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setNoDataText("Data not available, Please try again later");

        RealmResults<TaskRealmObject> results = dbManager.findChildTasksOrdered(projectId, parentTaskId);
        ArrayList<PieEntry> values = new ArrayList<>();

        // Each slice is weight × 100 / sum in integer arithmetic; weights 1, 1, 1 give sum 3 and
        // 33 per slice, so the shown percentages can add up to slightly under 100.
        if(results.size() > 0){
            int sum = 0;
            for(TaskRealmObject realmTask : results){
                sum += realmTask.getWeight();
            }

            for(TaskRealmObject realmTask : results){
                // The task is attached as entry data so the selection listener can read its type
                // and id.
                values.add(new PieEntry(((realmTask.getWeight() * 100) / sum), realmTask.getTaskName(), realmTask));
            }
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // The palettes are joined into one long list; the chart reuses colours by slice index when
        // there are more slices than colours.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);

        // Clears any highlight left from the previously shown level.
        pieChart.highlightValues(null);
        pieChart.setClickable(true);

        // A new listener replaces the old one on every call. Tapping a type 0 slice redraws the
        // pie at that task's children. Types 1, 2 and 3 only show a Toast naming the kind of task,
        // and any other type does nothing.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                TaskRealmObject task = (TaskRealmObject) e.getData();

                switch (task.getType()){
                    case 0:
                        setupPieChart(task.getId());
                        break;
                    case 2:
                        Toast.makeText(getActivity(), "Progress Task", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(getActivity(), "Checkable Task", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getActivity(), "Counter Task", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Data is always assigned, even when empty, but the chart is redrawn only when there are
        // slices.
        if(results.size() > 0) {
            pieChart.invalidate();
        }
    }

    /**
     * Plots one radar axis per child of parentTaskId; onCreateView passes null, so these are the
     * top-level tasks. Each value is the task's progress, and the legend label is the project name
     * at the top level or the parent task's name otherwise.
     */
    private void setupRadarChart(String parentTaskId){
        radarChart.setBackgroundColor(Color.rgb(60, 65, 82));

        radarChart.getDescription().setEnabled(false);
        radarChart.setNoDataText("Data not available, Please try again later");

        radarChart.setWebLineWidth(1f);
        radarChart.setWebLineWidthInner(1f);

        radarChart.animateXY(1400, 1400, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        RealmResults<TaskRealmObject> results = dbManager.findChildTasksOrdered(projectId, parentTaskId);
        TaskRealmObject realmTask = dbManager.getTaskById(parentTaskId);

        ArrayList<RadarEntry> values = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> progressNum = new ArrayList<>();

        for(TaskRealmObject task : results){
            titles.add(task.getTaskName());
            progressNum.add(task.getProgress() + "");
            values.add(new RadarEntry(task.getProgress()));
        }

        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is the entry index, wrapped by the title count; with 3 titles a
                // value of 4 gives titles[1].
                return titles.get((int) value % titles.size());
            }
        });
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawLabels(true);

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setTextSize(9f);
        yAxis.setAxisMaximum(80f);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setDrawLabels(false);

        String label = (parentTaskId == null)? project.getProjectName() : realmTask.getTaskName();
        RadarDataSet dataSet = new RadarDataSet(values, label);
        dataSet.setColor(Color.rgb(103, 110, 129));
        dataSet.setFillColor(Color.rgb(103, 110, 129));
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(180);
        dataSet.setLineWidth(2f);
        dataSet.setDrawHighlightCircleEnabled(true);
        dataSet.setDrawHighlightIndicators(true);
        dataSet.setHighLightColor(Color.WHITE);
        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(dataSet);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(5f);
        // Values are hidden, so the integer formatter below has no visible effect while drawing
        // values stays off.
        data.setDrawValues(false);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return Integer.toString((int) value);
            }
        });
        data.setValueTextColor(Color.WHITE);

        // Data is attached only when there are child tasks; otherwise the no-data text remains.
        if(results.size() > 0){
            radarChart.setData(data);
            radarChart.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository is created before the project lookup below, and projectId is read from
        // the arguments first.
        dbManager = new ProjectRepository();

        if (getArguments() != null) {
            projectId = getArguments().getString("projectId");
        }

        setHasOptionsMenu(true);
        project = dbManager.getProjectById(projectId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_project_progress, container, false);

        lineChart = (LineChart) v.findViewById(R.id.chart);
        pieChart = (PieChart) v.findViewById(R.id.pichart);
        radarChart = (RadarChart) v.findViewById(R.id.radar_chart);
        backButton = (ImageView) v.findViewById(R.id.pie_back);
        backButton.setImageDrawable(IconDrawableFactory.create(getActivity(), GoogleMaterial.Icon.gmd_arrow_back, Color.GRAY, 24));

        // The setups run only after every chart view and the back button have been bound, because
        // they draw into those views and set the button's visibility.
        setupLineChart(projectId);
        setupPieChart(null);
        setupRadarChart(null);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field, which the last setupPieChart call set to the parent of the level
                // now shown.
                setupPieChart(parentTaskId);
            }
        });

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back.
        if(item.getItemId() == android.R.id.home){
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
