/*
 * Supplies the rows for the project-list widget. The service hands the launcher a factory, and the
 * factory snapshots all active projects sorted by activeOrder when it is built. The launcher then
 * asks for counts and rows, and each row shows a name and progress percentage plus a fill-in
 * intent with the project id. The click template set by AllProjectsAppWidget completes that
 * intent.
 */
package com.sydanor.projectmanager.ui.widget.allprojects;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

public class AllProjectsWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The intent is the one AllProjectsAppWidget passed to setRemoteAdapter, carrying the
        // widget id.
        return new ProjectsViewFactory(getApplicationContext(), intent);
    }

    /**
     * The data comes only from the constructor's query; onCreate and onDataSetChanged are empty,
     * so the list stays fixed for the life of this factory.
     */
    public class ProjectsViewFactory implements RemoteViewsFactory {

        private Context context;
        private int appWidgetId;
        ArrayList<ProjectRealmObject> projects;

        public ProjectsViewFactory(Context context, Intent intent) {
            this.context = context;
            this.appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            // copyFromRealm makes detached copies, so the list stays readable after the Realm is
            // closed and across the calls that build the rows.
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<ProjectRealmObject> projectRealmObjectRealmQuery = realm.where(ProjectRealmObject.class);
            projectRealmObjectRealmQuery.equalTo("active", true);
            // Rows appear in ascending activeOrder, and row position indexes this list directly.
            projectRealmObjectRealmQuery.sort("activeOrder");
            RealmResults<ProjectRealmObject> projectRealmObjects = projectRealmObjectRealmQuery.findAll();
            projects = new ArrayList<>();
            projects.addAll(realm.copyFromRealm(projectRealmObjects));
            realm.close();
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {

        }

        @Override
        public void onDestroy() {
            // Clearing the list on destroy makes getCount return 0 if the factory is queried
            // afterwards.
            projects.clear();
        }

        @Override
        public int getCount() {
            return projects.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.widget_viewholder_project);
            rv.setTextViewText(R.id.project_name, projects.get(position).getProjectName());
            // Float.toString keeps the decimal part, so a progress of 42.5 shows as "42.5%" and 50
            // shows as "50.0%".
            rv.setTextViewText(R.id.project_progress, Float.toString(projects.get(position).getProjectProgress()) +"%");

            // Next, set a fill-intent, which will be used to fill in the pending intent template
            // that is set on the collection view in AllProjectsAppWidget.
            Bundle extras = new Bundle();
            extras.putString("com.example.android.stackwidget.EXTRA_ITEM", projects.get(position).getId());
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            rv.setOnClickFillInIntent(R.id.widget_proj_holder_container, fillInIntent);
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, and hasStableIds is false, so the host does not treat rows as the
            // same item across data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
