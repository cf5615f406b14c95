/*
 * Provider for the home-screen widget that lists projects. On update it binds each widget's
 * ListView to AllProjectsWidgetService, which builds one row per project, and installs a broadcast
 * PendingIntent template for row clicks. Each row's fill-in intent adds the project id and sends
 * the template back to this provider, where onReceive matches the action and opens ProjectActivity
 * for that project.
 */
package com.sydanor.projectmanager.ui.widget.allprojects;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.ui.project.ProjectActivity;

/**
 * Implementation of App Widget functionality.
 */
public class AllProjectsAppWidget extends AppWidgetProvider {

    /**
     * Builds a fresh RemoteViews for one widget id and pushes it; each update replaces the
     * widget's whole view.
     */
    private void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_all_projects);
        bindListView(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Connects the list to the service and sets the click template. Both parts must be set on the
     * same list id, widget_list, for row clicks to reach onReceive.
     */
    private void bindListView(Context context, RemoteViews views, int appWidgetId) {
        Intent intent = new Intent(context, AllProjectsWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        intent.putExtra("random", System.currentTimeMillis());
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // The service reads EXTRA_APPWIDGET_ID from this intent when it builds its factory.
        views.setRemoteAdapter(R.id.widget_list, intent);

        // Creating a template pending intent for list click listener
        Intent clickIntent = new Intent(context, AllProjectsAppWidget.class);
        // This action string must match the check in onReceive, or row clicks are dropped.
        clickIntent.setAction("com.example.android.stackwidget.TOAST_ACTION");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 is shared by every widget id. FLAG_UPDATE_CURRENT therefore replaces the
        // extras of one shared PendingIntent with the latest widget id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A template alone launches nothing; a row click merges the row's fill-in intent, carrying
        // the project id, into it.
        views.setPendingIntentTemplate(R.id.widget_list, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast to this provider passes through here, including the system update
        // broadcasts; only row clicks carry this action.
        if (intent.getAction().equals("com.example.android.stackwidget.TOAST_ACTION")) {
            // The key matches the extra that AllProjectsWidgetService puts in each row's fill-in
            // intent.
            String projectId = intent.getStringExtra("com.example.android.stackwidget.EXTRA_ITEM");
            Intent projectIntent = new Intent(context, ProjectActivity.class);
            projectIntent.putExtra("projectId", projectId);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context, not from an activity.
            projectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(projectIntent);
        }
        System.out.println("Widget--: onReceive");
        // The base class turns update broadcasts, including those from WidgetUpdater, into
        // onUpdate calls.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        System.out.println("Widget--: AllProjectsAppWidget");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId, appWidgetManager);
        }
    }
}
