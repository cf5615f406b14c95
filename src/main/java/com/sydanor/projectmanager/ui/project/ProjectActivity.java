package com.sydanor.projectmanager.ui.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.ui.calendar.CalendarActivity;
import com.sydanor.projectmanager.ui.task.TaskFragment;
import com.sydanor.projectmanager.ui.template.NewTemplateActivity;

/**
 * Hosts a project's TaskFragment in R.id.project_fragment. Extras: "projectId", and optionally
 * "taskId", a folder to open instead of the project root. Folders opened later are stacked on the
 * back stack, so Back and Up (handled by TaskFragment) climb one folder at a time. The project's
 * calendar and "save as template" are in this activity's own menu.
 */
public class ProjectActivity extends ThemedActivity {

    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        projectId = getIntent().getStringExtra("projectId");
        if (savedInstanceState == null) {
            TaskFragment.open(this, false, projectId, getIntent().getStringExtra("taskId"), false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.project_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_project_calendar:
                intent = new Intent(this, CalendarActivity.class);
                break;
            case R.id.action_project_save_template:
                intent = new Intent(this, NewTemplateActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        intent.putExtra("projectId", projectId);
        startActivity(intent);
        return true;
    }
}
