/*
 * Sets up the toolbar with an Up arrow. On first creation only, it asks TemplateTaskFragment to
 * show the root of the tree for the template id taken from the intent.
 */
package com.sydanor.projectmanager.ui.template;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.ui.template.task.TemplateTaskFragment;

/**
 * Hosts the task tree of the template given as "templateId". Folders open on the back stack, so
 * Up and back (both handled by the fragment as onBackPressed) leave one folder at a time.
 */
public class TemplateActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_template));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the shown fragments and the back stack by
        // itself, so showing the root again would stack a duplicate.
        if (savedInstanceState == null) {
            TemplateTaskFragment.showTemplateTask(this, false, getIntent().getStringExtra("templateId"), null, false);
        }
    }
}
