/*
 * Provider for the widget that shows one project's progress. Each widget id maps to a project id
 * stored under "widconf:<widgetId>" in the default shared preferences, and WidgetConfActivity
 * writes that mapping. On update, the provider looks up the project, renders a
 * CircularProgressView into a bitmap and sets a click that opens ProjectActivity. When widgets are
 * deleted, their mappings are removed.
 */
package com.sydanor.projectmanager.ui.widget.singleprogress;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.CircularProgressView;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.ui.project.ProjectActivity;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget extends AppWidgetProvider {

    /**
     * Widget 7 reads key "widconf:7". If no project was chosen yet, the widget is left unchanged
     * rather than cleared.
     */
    private void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String projectId = prefs.getString("widconf:"+appWidgetId, null);
        if(projectId != null) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            bindProjectWidget(context, views, projectId, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * The project and its category are read through ProjectRepository. A project id that no longer
     * resolves shows "Invalid Project" in place of the progress image.
     */
    private void bindProjectWidget(final Context context, RemoteViews views, String projectId, int appWidgetId) {
        ProjectRepository projectRepository = new ProjectRepository();
        ProjectRealmObject project = projectRepository.getProjectById(projectId);
        if (project != null) {

            // Initializing Progress View
            final CircularProgressView progressView = new CircularProgressView(context, null,
                    project.getProjectProgress(),
                    project.getCategory().getCategoryColorLite(),
                    project.getCategory().getCategoryColor());

            // Creating Bitmap from CustomView
            progressView.measure(150, 150);
            // The view is never attached to a window, so it is laid out by hand at 150 by 150
            // before its drawing cache can produce a bitmap.
            progressView.layout(0, 0, 150, 150);
            progressView.setDrawingCacheEnabled(true);

            // Setting views for widget
            views.setImageViewBitmap(R.id.imageview_project_progress, progressView.getDrawingCache());
            views.setTextViewText(R.id.textview_project_name, project.getProjectName());

            // Setting onClick listener to whole widget
            Intent widgetToProjectActivity = new Intent(context, ProjectActivity.class);
            widgetToProjectActivity.putExtra("projectId", project.getId());
            // Using the widget id as request code keeps one PendingIntent per widget. Extras are
            // ignored when intents are compared, so with a shared code every widget would reuse
            // the first project id.
            views.setOnClickPendingIntent(R.id.widget_parent, PendingIntent.getActivity(context,appWidgetId, widgetToProjectActivity, 0));
        } else {
            // The progress image and the click handler are not set in this case.
            views.setTextViewText(R.id.textview_project_name, "Invalid Project");
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int appWidgetId : appWidgetIds) {
            if(prefs.contains("widconf:"+appWidgetId)) {
                editor.remove("widconf:"+appWidgetId);
            }
        }
        // apply writes in the background. The removed keys are gone from this preferences object
        // at once, so a later read does not find them.
        editor.apply();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Ids without a stored project are skipped inside updateWidget.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId, appWidgetManager);
        }
    }

}
