/*
 * Configuration screen opened when a single-project widget is placed. It reads the new widget id
 * from the launching intent and lists the names of active projects in activeOrder. When a project
 * is picked, it draws the widget directly, stores the "widconf:<widgetId>" mapping that AppWidget
 * reads on later updates, and returns RESULT_OK with the id. Closing it without a choice leaves
 * RESULT_CANCELED, so the host does not keep the widget.
 */
package com.sydanor.projectmanager.ui.widget.singleprogress;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.CircularProgressView;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.ui.project.ProjectActivity;

import io.realm.RealmResults;

import java.util.ArrayList;

public class WidgetConfActivity extends ThemedActivity {

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and onCreate exits in
     * that case.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AppWidgetManager appWidgetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set result RESULT_CANCELED as failsafe
        setContentView(R.layout.activity_widget_conf);
        // Set before anything else so every early exit, including Back, reports a cancelled
        // configuration.
        setResult(RESULT_CANCELED);

        //find the widget id from intent
        Intent intent = getIntent();
        Bundle widgetExtras = intent.getExtras();
        if (widgetExtras != null) {
            appWidgetId = widgetExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        //if widget id not found destroy the configuration activity
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Kept in a field because the click listener pushes the first view through it.
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        ListView listView = (ListView) findViewById(R.id.widget_conf_listview);
        ProjectRepository projectRepository = new ProjectRepository();
        // Names are added in the same order as projects, so the clicked position indexes the
        // matching project.
        final RealmResults<ProjectRealmObject> projects = projectRepository.findActiveProjectsByActiveOrder();
        ArrayList<String> projectNames = new ArrayList<>();
        for(ProjectRealmObject project : projects) {
            projectNames.add(project.getProjectName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, projectNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Builds the same view as AppWidget.bindProjectWidget. The widget does not wait
                // for a later update; it shows the project as soon as it is chosen. The two copies
                // must be kept in step.
                RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);
                ProjectRealmObject project = projects.get(position);
                Intent widgetToProjectActivity = new Intent(getApplicationContext(), ProjectActivity.class);
                widgetToProjectActivity.putExtra("projectId", project.getId());
                // The widget id is the request code here too, matching AppWidget, so this widget's
                // PendingIntent is separate from the ones for other widgets.
                views.setOnClickPendingIntent(R.id.widget_parent, PendingIntent.getActivity(WidgetConfActivity.this, appWidgetId, widgetToProjectActivity, 0));

                // Initializing Progress View
                final CircularProgressView progressView = new CircularProgressView(getApplicationContext(),
                        null, project.getProjectProgress(),
                        project.getCategory().getCategoryColorLite(),
                        project.getCategory().getCategoryColor());

                // Creating Bitmap from CustomView
                progressView.measure(150, 150);
                progressView.layout(0, 0, 150, 150);
                progressView.setDrawingCacheEnabled(true);

                // Setting views for widget
                views.setImageViewBitmap(R.id.imageview_project_progress, progressView.getDrawingCache());
                views.setTextViewText(R.id.textview_project_name, project.getProjectName());


                appWidgetManager.updateAppWidget(appWidgetId, views);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // This mapping is what AppWidget.updateWidget reads; without it, later updates
                // leave the widget as first drawn here.
                editor.putString("widconf:"+appWidgetId, project.getId());
                editor.apply();
                // The result must carry the same widget id so the host keeps the widget that was
                // configured.
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
    }

}
