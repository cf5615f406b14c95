/*
 * Shows every stored template as a plain list of names and starts TemplateActivity or
 * NewTemplateActivity from it. The query runs once, in onCreate. onResume rebuilds the adapter
 * from those same results, so a list position and a template share one index.
 */
package com.sydanor.projectmanager.ui.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Lists every template by name. A tap opens its task tree; the button creates a new template.
 */
public class TemplatesActivity extends ThemedActivity {

    /**
     * Live Realm results: they pick up later inserts and deletes without a new query, which is why
     * onResume only has to iterate them again.
     */
    private RealmResults<TemplateRealmObject> templates;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_templates));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Templates");

        templates = new ProjectRepository().findAllTemplates();
        listView = (ListView) findViewById(R.id.listview_templates);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TemplatesActivity.this, TemplateActivity.class);
                // The position indexes the live results directly. It matches the adapter because
                // the names were copied from the results in the same order; that holds as long as
                // nothing changed since the last onResume.
                intent.putExtra("templateId", templates.get(position).getId());
                startActivity(intent);
            }
        });

        FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.fab_add_template);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TemplatesActivity.this, NewTemplateActivity.class));
            }
        });
    }

    /**
     * Reloads the names on every return, so created, renamed and deleted templates show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> names = new ArrayList<>();
        for (TemplateRealmObject template : templates) {
            names.add(template.getName());
        }
        // A fresh adapter replaces the old one on each resume rather than updating it in place.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back and returns to whatever screen opened the list.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
