package com.sydanor.projectmanager.ui.project;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.ui.task.TaskFragment;

/**
 * Hosts a project's TaskFragment in R.id.project_fragment. Extras: "projectId", and optionally
 * "taskId", a folder to open instead of the project root. Folders opened later are stacked on the
 * back stack, so Back and Up (handled by TaskFragment) climb one folder at a time.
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
}
