/*
 * Supplies the contextual action bar over a task list and forwards its two actions to the shared
 * TaskFragment.TaskAdapter, which owns the selection. After a handled click the mode is finished,
 * so the adapter's cleanup always runs in one place, onDestroyActionMode, whichever action was
 * chosen.
 */
package com.sydanor.projectmanager.ui.task;

import android.app.Activity;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

/**
 * The action mode a long press on a task row starts: copy or delete the selected tasks. Ending it
 * in any way takes the rows out of reorder mode and clears the selection.
 */
public class TaskActionModeCallback implements ActionMode.Callback {

    private final Activity activity;
    private final TaskFragment.TaskAdapter adapter;

    public TaskActionModeCallback(Activity activity, TaskFragment.TaskAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.task_action_mode_menu, menu);
        menu.findItem(R.id.action_tasks_copy).setIcon(IconDrawableFactory.createIcon(activity, FontAwesome.Icon.faw_copy, Color.WHITE, 20));
        menu.findItem(R.id.action_tasks_delete).setIcon(IconDrawableFactory.createIcon(activity, GoogleMaterial.Icon.gmd_delete, Color.WHITE, 20));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu did not change, so the icons set
        // once in onCreateActionMode stay as they are.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_tasks_copy:
                adapter.showCopyDialog();
                break;
            case R.id.action_tasks_delete:
                adapter.deleteSelected();
                break;
            default:
                // An unknown id returns false without finishing, which leaves the mode open and
                // the selection intact.
                return false;
        }
        // Finishing here triggers onDestroyActionMode, which does the reset for both copy and
        // delete.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.reorderMode = false;
        adapter.finishActionMode();
        // A full refresh is used because any visible row may have changed how it shows selection
        // or reordering.
        adapter.notifyDataSetChanged();
    }
}
