/*
 * Forces a refresh of both home-screen widget types. It asks AppWidgetManager for every placed
 * widget id of each provider and sends that provider an explicit ACTION_APPWIDGET_UPDATE broadcast
 * carrying those ids, which makes each provider's onUpdate rebuild them.
 */
package com.sydanor.projectmanager.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sydanor.projectmanager.ui.widget.allprojects.AllProjectsAppWidget;
import com.sydanor.projectmanager.ui.widget.singleprogress.AppWidget;

public class WidgetUpdater {

    /**
     * Can be called from any code that changes project data. If no widgets of a type are placed,
     * the id array is empty, and the provider's onUpdate loop does nothing.
     */
    public static void updateAllWidgets(Context context) {
        // Updating Single Project Widget
        ComponentName cn = new ComponentName(context,AppWidget.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] singleProjectWidget = widgetManager.getAppWidgetIds(cn);
        // The intent names the provider class, so only that receiver gets the broadcast.
        Intent updateSingleProjectWidget = new Intent(context, AppWidget.class);
        updateSingleProjectWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateSingleProjectWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, singleProjectWidget);
        context.sendBroadcast(updateSingleProjectWidget);

        // Updating All Project List Widget
        ComponentName allProjectsCN = new ComponentName(context,AllProjectsAppWidget.class);
        AppWidgetManager allprojectsWidgetManager = AppWidgetManager.getInstance(context);
        int[] allProjectsWidget = allprojectsWidgetManager.getAppWidgetIds(allProjectsCN);
        Intent updateAllProjectsList = new Intent(context, AllProjectsAppWidget.class);
        updateAllProjectsList.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateAllProjectsList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allProjectsWidget);
        context.sendBroadcast(updateAllProjectsList);
    }

}
