/*
 * Form for a template's name and description. onCreate picks one of three modes from the intent
 * extras and keeps the choice in templateId and projectId. The same two fields later decide
 * whether onCreateOptionsMenu shows the delete action and what the done action does in
 * onOptionsItemSelected. All storage goes through the one ProjectRepository created in onCreate.
 */
package com.sydanor.projectmanager.ui.template;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;

/**
 * Template form. No extra creates a template and opens its task tree, "templateId" edits or
 * deletes that template, "projectId" saves that project's task tree as a new template.
 */
public class NewTemplateActivity extends ThemedActivity {

    private ProjectRepository repository;
    private EditText nameInput, descriptionInput;
    /**
     * Both null means a brand-new template. If both are set, templateId is checked first
     * everywhere, so projectId is then ignored.
     */
    private String templateId, projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_template);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_new_template));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        repository = new ProjectRepository();
        nameInput = (EditText) findViewById(R.id.editText_template_name);
        descriptionInput = (EditText) findViewById(R.id.editText_template_description);

        templateId = getIntent().getStringExtra("templateId");
        projectId = getIntent().getStringExtra("projectId");
        // Edit mode pre-fills both fields from the stored template. The result is used without a
        // null check, so the id must name an existing template.
        if (templateId != null) {
            TemplateRealmObject template = repository.getTemplateById(templateId);
            nameInput.setText(template.getName());
            descriptionInput.setText(template.getDescription());
            getSupportActionBar().setTitle("Edit Template");
        } else if (projectId != null) {
            getSupportActionBar().setTitle("Save as Template");
        } else {
            getSupportActionBar().setTitle("New Template");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The task form's menu is reused here, and its delete and done items serve this form.
        getMenuInflater().inflate(R.menu.new_task_menu, menu);
        // Only an existing template can be deleted.
        menu.findItem(R.id.action_task_delete).setVisible(templateId != null)
                .setIcon(IconDrawableFactory.create(this, GoogleMaterial.Icon.gmd_delete, Color.WHITE, 20));
        menu.findItem(R.id.action_task_done).setIcon(IconDrawableFactory.create(this, GoogleMaterial.Icon.gmd_done, Color.WHITE, 20));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_task_done:
                String name = nameInput.getText().toString();
                String description = descriptionInput.getText().toString();
                // A name made only of spaces counts as empty: the toast shows, nothing is saved
                // and the form stays open.
                if (name.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter a template name", Toast.LENGTH_SHORT).show();
                } else if (templateId != null) {
                    // Editing saves in place and only closes the form, returning to whichever
                    // screen started it.
                    repository.updateTemplate(templateId, name, description);
                    finish();
                } else if (projectId != null) {
                    // Copies the given project's task tree into a new template. No template screen
                    // opens, so the toast is the only sign that it worked.
                    repository.createTemplateFromProject(name, description, projectId);
                    Toast.makeText(getApplicationContext(), "Template saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A new template has no tasks yet, so its task tree opens straight away.
                    // Finishing this form means back from the tree does not return to it.
                    TemplateRealmObject template = repository.createTemplate(name, description);
                    Intent intent = new Intent(this, TemplateActivity.class);
                    intent.putExtra("templateId", template.getId());
                    startActivity(intent);
                    finish();
                }
                return true;
            case R.id.action_task_delete:
                // Deletion happens only on the positive button. Cancel passes a null listener,
                // which just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Delete Template")
                        .setMessage("Are you sure you want to delete \"" + nameInput.getText() + "\" template?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                repository.deleteTemplate(templateId);
                                // Back to the list, closing the deleted template's task tree too.
                                Intent intent = new Intent(NewTemplateActivity.this, TemplatesActivity.class);
                                // CLEAR_TOP removes every activity above an existing
                                // TemplatesActivity, and SINGLE_TOP reuses that list instead of
                                // starting a second one. Its onResume then runs and reloads the
                                // names without the deleted template.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                return true;
            case android.R.id.home:
                // Up behaves exactly like back and returns to the previous screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
