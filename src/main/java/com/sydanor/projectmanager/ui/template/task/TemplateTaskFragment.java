/*
 * Shows one level of a template's task tree: the children of one template task, or, when no task
 * id is given, the tasks loaded with a null parent id. showTemplateTask creates the fragment with
 * the template id and task id as arguments, and onCreateView reads them to load the template and
 * the current task and to wire the add buttons. onResume then refills the shared tasks list that
 * TaskAdapter renders, choosing a row layout from each task's type. Tapping a folder row opens a
 * new instance for that folder on the back stack, while the add-task button and the other rows
 * open NewTemplateTaskActivity. Dragging a row reorders the list in place and writes the new order
 * back through ProjectRepository.
 */
package com.sydanor.projectmanager.ui.template.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import cn.refactor.library.SmoothCheckBox;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.itemtouch.ItemMoveAdapter;
import com.sydanor.projectmanager.common.itemtouch.ItemTouchCallback;
import com.sydanor.projectmanager.common.itemtouch.ItemTouchViewHolder;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.TemplateRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TemplateTaskRealmObject;
import com.sydanor.projectmanager.ui.template.NewTemplateActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;

public class TemplateTaskFragment extends Fragment {
    private ProjectRepository database;
    private TemplateRealmObject template;
    /**
     * parentTaskId is null at the top level and holds this folder's id otherwise. title holds the
     * action bar text, and the rename dialog and onResume keep it current.
     */
    private String parentTaskId, title;
    /**
     * Stays null at the top level. It is passed as the parent when a new folder is created, so a
     * folder made at the top level gets a null parent.
     */
    private TemplateTaskRealmObject currentTask;
    /**
     * Shared by the adapter and every view holder, which index it by adapter position. It is
     * refilled in place on each resume and reordered in place by drags, so the list object itself
     * is never replaced.
     */
    private ArrayList<TemplateTaskRealmObject> tasks;
    private TaskAdapter adapter;
    private AdView adView;

    public TemplateTaskFragment() {
    }


    /**
     * Builds a Material icon in the given color, with size in dp. It needs getContext(), so it is
     * only usable while the fragment is attached.
     */
    private Drawable iconDrawable(IIcon icon, int color, int size) {
        return new IconicsDrawable(getContext()).icon(icon).color(color).sizeDp(size);
    }

    /**
     * Replaces whatever is in R.id.template_fragment with a new instance for the given level. A
     * null tempTaskId opens the top level. With addToStack set, Back returns to the level that was
     * showing before.
     */
    public static void showTemplateTask(FragmentActivity activity, boolean addToStack,
                                        String templateId, String tempTaskId, boolean anim) {
        Fragment fragment = new TemplateTaskFragment();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (anim) {
            // The four animations are, in order, enter, exit, pop-enter and pop-exit, so the last
            // two play when Back pops this transaction.
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.left_to_right, R.anim.right_to_left);
        }
        transaction.replace(R.id.template_fragment, fragment);
        if (addToStack) {
            transaction.addToBackStack(null);
        }
        // The arguments are attached before commit, so onCreateView can rely on getArguments() for
        // any fragment created here.
        Bundle arguments = new Bundle();
        arguments.putString("templateId", templateId);
        arguments.putString("tempTaskId", tempTaskId);
        fragment.setArguments(arguments);
        transaction.commit();
    }

    /**
     * Copies the query results into the plain list the adapter reads. It clears first so rows from
     * an earlier load don't remain, and the row order is the order of the results.
     */
    private void updateTasks(RealmResults<TemplateTaskRealmObject> taskRealmResults) {
        tasks.clear();
        tasks.addAll(taskRealmResults);
    }

    /**
     * With isNew the dialog creates a child folder under currentTask. Otherwise it renames and
     * re-weights this folder, which is only offered when parentTaskId is set.
     */
    private void showFolderDialog(final boolean isNew) {
        String title, button;
        if (isNew) {
            title = "Create New Folder";
            button = "Create";
        } else {
            title = "Update Folder";
            button = "Update";
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View renameFolder = inflater.inflate(R.layout.alertdialog_rename_folder, null);
        final EditText editText_folder_name = (EditText) renameFolder.findViewById(R.id.editText_folder_name);
        final EditText editText_weight = (EditText) renameFolder.findViewById(R.id.editText_weight);

        // When editing, the fields are prefilled with the current name and weight, and the cursor
        // is placed at the end of the name.
        if (!isNew) {
            editText_folder_name.setText(currentTask.getTaskName());
            editText_folder_name.setSelection(editText_folder_name.getText().length());
            editText_weight.setText(currentTask.getWeight() + "");
        }

        // The positive button gets an empty listener here so that it exists. Its real handler is
        // attached after show(), which keeps the dialog open when the input is rejected.
        final AlertDialog folderDialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(renameFolder)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ////overidden below
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Asks for the soft keyboard to appear with the dialog. Any exception here is swallowed so
        // the dialog still opens.
        try {
            folderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
        }
        folderDialog.show();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // skips the automatic dismiss, so only a valid save closes the dialog, through the
        // explicit dismiss below.
        folderDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weight must be at least 1. Empty text or a number too large for an int reads as 0.
                // "0" is rejected and "1" is accepted.
                int weight = 0;
                try {
                    weight = Integer.parseInt(editText_weight.getText().toString());
                } catch (NumberFormatException e) {}
                if (weight < 1) {
                    Toast.makeText(getActivity(), "Task weight should be minimum 1", Toast.LENGTH_SHORT).show();
                } else {
                    // Only an exactly empty name is rejected.
                    if (!editText_folder_name.getText().toString().equals("")) {
                        // A new folder is created under currentTask with the given name and
                        // weight. The fragment then navigates into it with a back stack entry, so
                        // Back returns to this level, whose onResume reloads the list with the new
                        // folder in it.
                        if (isNew) {
                            TemplateTaskRealmObject createdTemplateTask = database.createTemplateTask(editText_folder_name.getText().toString(), template,
                                    currentTask, 0, 0,
                                    weight);
                            TemplateTaskFragment.showTemplateTask(getActivity(), true, template.getId(), createdTemplateTask.getId(), true);
                        } else {
                            // The update is keyed by parentTaskId, the id of the folder being
                            // shown. The title field is updated as well, because onResume restores
                            // the action bar title from it at folder levels.
                            database.updateTemplateTaskNameAndWeight(parentTaskId, editText_folder_name.getText().toString(),
                                    weight);
                            TemplateTaskFragment.this.title = editText_folder_name.getText().toString();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(TemplateTaskFragment.this.title);
                        }
                        folderDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please enter a valid folder name", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // At the top level the project menu offers an edit action that opens NewTemplateActivity.
        // Inside a folder the task menu offers rename and delete, which is why currentTask is
        // always set when those items fire.
        if (parentTaskId == null) {
            getActivity().getMenuInflater().inflate(R.menu.project_menu, menu);
            menu.findItem(R.id.action_project_settings).setIcon(iconDrawable(GoogleMaterial.Icon.gmd_edit
                    , Color.WHITE, 20));
        } else {
            getActivity().getMenuInflater().inflate(R.menu.task_menu, menu);
            menu.findItem(R.id.action_folder_rename).setIcon(iconDrawable(GoogleMaterial.Icon.gmd_edit
                    , Color.WHITE, 20));
            menu.findItem(R.id.action_folder_delete).setIcon(iconDrawable(GoogleMaterial.Icon.gmd_delete
                    , Color.WHITE, 20));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template_task, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_task);
        FloatingActionButton add_folder = (FloatingActionButton) v.findViewById(R.id.fab_add_folder);
        FloatingActionButton add_task = (FloatingActionButton) v.findViewById(R.id.fab_add_task);
        final FloatingActionMenu fabMenu = (FloatingActionMenu) v.findViewById(R.id.fab_menu_task_fragment);

        add_folder.setImageDrawable(iconDrawable(GoogleMaterial.Icon.gmd_folder, Color.WHITE, 24));
        add_task.setImageDrawable(iconDrawable(GoogleMaterial.Icon.gmd_check_circle, Color.WHITE, 24));

        adView = (AdView) v.findViewById(R.id.adView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //some variables
        parentTaskId = getArguments().getString("tempTaskId");
        final String templateId = getArguments().getString("templateId");
        tasks = new ArrayList<>();

        //database operations
        database = new ProjectRepository();
        // The repository is created per view, and every later read and write in this fragment goes
        // through it.
        template = database.getTemplateById(templateId);

        // A folder level takes its title from the folder's name, and the top level from the
        // template's name.
        if (parentTaskId != null) {
            //for folders
            currentTask = database.getTemplateTaskById(parentTaskId);
            title = currentTask.getTaskName();
        } else {
            //for main/parent tasks
            currentTask = null;
            title = template.getName();
        }

        //title for actionbar
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        //creates new folders inside the folder
        add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TemplateTaskFragment.this.showFolderDialog(true);
                fabMenu.close(true);
            }
        });

        // Opens the editor for a new task. parentTaskId may be null, which places the task at the
        // top level.
        add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewTemplateTaskActivity.class);
                intent.putExtra("templateId", templateId);
                intent.putExtra("parentTemplateTaskId", parentTaskId);
                TemplateTaskFragment.this.startActivity(intent);
                fabMenu.close(true);
            }
        });

        // The adapter starts with an empty list. The rows are filled in onResume, which runs after
        // this view is created.
        adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        // The touch helper sends drag callbacks to the adapter's onItemMove and to the view
        // holders' onItemSelected and onItemClear.
        ItemTouchCallback callback = new ItemTouchCallback(adapter, true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Without this, onCreateOptionsMenu is never called and no menu items appear.
        setHasOptionsMenu(true);
        return v;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home item consumes the event and returns true right away. Every other branch falls
        // through to the superclass result.
        switch (item.getItemId()) {
            case R.id.action_project_settings:
                Intent intent = new Intent(getContext(), NewTemplateActivity.class);
                intent.putExtra("templateId", template.getId());
                startActivity(intent);
                break;
            case R.id.action_folder_rename:
                showFolderDialog(false);
                break;
            case R.id.action_folder_delete:
                // Deleting asks for confirmation first. On Delete, the folder and its whole
                // subtree are removed, then Back leaves this now-missing level, and the parent
                // level's onResume reloads without it.
                new AlertDialog.Builder(getContext())
                        .setTitle("Delete Folder")
                        .setMessage("Are you sure you want to delete \"" + currentTask.getTaskName()
                                + "\" folder?(All the sub tasks/folders will be deleted.)")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                database.deleteTemplateTaskAndChildren(parentTaskId);
                                getActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            // The toolbar Up arrow behaves the same as the system Back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the children on every resume, so tasks added or edited in NewTemplateTaskActivity or
     * NewTemplateActivity show up on return, the template's new name too.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(parentTaskId == null ? template.getName() : title);
        updateTasks(database.findTemplateTasksByParent(template.getId(), parentTaskId));
        adapter.notifyDataSetChanged();
        // A fresh ad request is made on every resume.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * Row for type 0. The whole row is clickable and opens the folder as a deeper level on the
     * back stack.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        TextView nameView, progressView;
        ImageView folderIcon, symbolView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textview_folder_name);
            progressView = (TextView) itemView.findViewById(R.id.textview_folder_progress);
            folderIcon = (ImageView) itemView.findViewById(R.id.imageview_viewholder_task_folder);
            symbolView = (ImageView) itemView.findViewById(R.id.imageview_folder_symbol);

            itemView.setOnClickListener(this);
        }

        public TextView getNameView() {
            return nameView;
        }

        public ImageView getFolderIcon() {
            return folderIcon;
        }

        public ImageView getSymbolView() {
            return symbolView;
        }


        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        /**
         * After a drag ends, the row colour is reset and every row is rebound, so the numbers in
         * the icons match the new positions.
         */
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the shared tasks list, so the folder opened is the one
            // currently shown in this row.
            showTemplateTask(getActivity(), true, template.getId(), tasks.get(getAdapterPosition()).getId(), true);
        }
    }


    /**
     * Row for type 1. Tapping the name or the dates opens the editor for this task. A checkbox tap
     * reaches onClick but falls to the default case and does nothing here.
     */
    private class BooleanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        SmoothCheckBox checkBox;
        TextView taskNameView, datesView;
        ImageView iconView;

        public BooleanViewHolder(View itemView) {
            super(itemView);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.scb_view_holder_task);
            taskNameView = (TextView) itemView.findViewById(R.id.textview_view_holder_task_boolean);
            datesView = (TextView) itemView.findViewById(R.id.textview_view_holder_task_boolean_dates);
            iconView = (ImageView) itemView.findViewById(R.id.imageview_viewholder_task_boolean);

            taskNameView.setOnClickListener(this);
            datesView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        public TextView getTaskNameView() {
            return taskNameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getDatesView() {
            return datesView;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
            adapter.notifyDataSetChanged();
        }

        /**
         * The editor receives the template id, this task's id and the current parent id. The
         * parent id is null at the top level.
         */
        @Override
        public void onClick(View v) {
            TemplateTaskRealmObject task = tasks.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.textview_view_holder_task_boolean:
                case R.id.textview_view_holder_task_boolean_dates:
                    Intent intent = new Intent(getContext(), NewTemplateTaskActivity.class);
                    intent.putExtra("templateId", template.getId());
                    intent.putExtra("templateTaskId", task.getId());
                    intent.putExtra("parentTemplateTaskId", parentTaskId);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row for type 2. Only the name and dates have a case in onClick, so tapping the progress
     * circle does nothing.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        TextView taskNameView, datesView;
        CircleProgressView progressView;
        ImageView iconView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            taskNameView = (TextView) itemView.findViewById(R.id.textview_viewholder_task_progress_task);
            datesView = (TextView) itemView.findViewById(R.id.textview_viewholder_task_progress_dates);
            progressView = (CircleProgressView) itemView.findViewById(R.id.circleView_viewholder_progress);
            iconView = (ImageView) itemView.findViewById(R.id.imageview_viewholder_task_progress);

            taskNameView.setOnClickListener(this);
            datesView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        public CircleProgressView getProgressView() {
            return progressView;
        }

        public TextView getTaskNameView() {
            return taskNameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getDatesView() {
            return datesView;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // This works like the boolean row: the task at this adapter position is opened in the
            // editor with the same three extras.
            TemplateTaskRealmObject task = tasks.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.textview_viewholder_task_progress_task:
                case R.id.textview_viewholder_task_progress_dates:
                    Intent intent = new Intent(getContext(), NewTemplateTaskActivity.class);
                    intent.putExtra("templateId", template.getId());
                    intent.putExtra("templateTaskId", task.getId());
                    intent.putExtra("parentTemplateTaskId", parentTaskId);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Row for type 3. It reuses the progress layout's ids for the name, dates and icon, and its
     * own id for the counter text.
     */
    private class CounterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder {
        TextView taskNameView, datesView, counterView;
        ImageView iconView;

        public CounterViewHolder(View itemView) {
            super(itemView);
            taskNameView = (TextView) itemView.findViewById(R.id.textview_viewholder_task_progress_task);
            datesView = (TextView) itemView.findViewById(R.id.textview_viewholder_task_progress_dates);
            counterView = (TextView) itemView.findViewById(R.id.progressview_viewholder_counter);
            iconView = (ImageView) itemView.findViewById(R.id.imageview_viewholder_task_progress);

            taskNameView.setOnClickListener(this);
            datesView.setOnClickListener(this);
            counterView.setOnClickListener(this);
        }

        public TextView getTaskNameView() {
            return taskNameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getDatesView() {
            return datesView;
        }

        public TextView getCounterView() {
            return counterView;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            // Only the name and dates open the editor. The counter view's click reaches the
            // default case and is ignored.
            TemplateTaskRealmObject task = tasks.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.textview_viewholder_task_progress_task:
                case R.id.textview_viewholder_task_progress_dates:
                    Intent intent = new Intent(getContext(), NewTemplateTaskActivity.class);
                    intent.putExtra("templateId", template.getId());
                    intent.putExtra("templateTaskId", task.getId());
                    intent.putExtra("parentTemplateTaskId", parentTaskId);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Renders the shared tasks list and handles drag moves. A task's type is used directly as the
     * view type: 0 is a folder, 1 a check task, 2 a progress task and 3 a counter task.
     */
    private class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        @Override
        public int getItemViewType(int position) {
            return tasks.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View itemView;
            // Any other type gets a FolderViewHolder over the platform's one-line list layout.
            // onBindViewHolder has no case for it, so such a row is left unbound.
            switch (viewType) {
                case 0:
                    itemView = getLayoutInflater()
                            .inflate(R.layout.viewholder_task_folder, parent, false);
                    viewHolder = new FolderViewHolder(itemView);
                    break;
                case 1:
                    itemView = getLayoutInflater()
                            .inflate(R.layout.viewholder_task_boolean, parent, false);
                    viewHolder = new BooleanViewHolder(itemView);
                    break;
                case 2:
                    itemView = getLayoutInflater()
                            .inflate(R.layout.viewholder_task_progress, parent, false);
                    viewHolder = new ProgressViewHolder(itemView);
                    break;
                case 3:
                    itemView = getLayoutInflater()
                            .inflate(R.layout.viewholder_task_counter, parent, false);
                    viewHolder = new CounterViewHolder(itemView);
                    break;
                default:
                    itemView = getLayoutInflater()
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                    viewHolder = new FolderViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Template rows show no real state. Every icon is a grey circle numbered position + 1,
            // so the third row shows "3", and the dates are hidden for task rows.
            TemplateTaskRealmObject task = tasks.get(position);

            switch (holder.getItemViewType()) {
                case 0:
                    FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                    folderViewHolder.getNameView().setText(task.getTaskName());
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(Integer.toString(position + 1), Color.GRAY);
                    folderViewHolder.getFolderIcon().setImageDrawable(drawable);
                    folderViewHolder.getSymbolView()
                            .setImageDrawable(iconDrawable(GoogleMaterial.Icon.gmd_keyboard_arrow_right,
                                    Color.GRAY, 15));
                    break;
                case 1:
                    BooleanViewHolder booleanViewHolder = (BooleanViewHolder) holder;
                    booleanViewHolder.getTaskNameView().setText(task.getTaskName());
                    booleanViewHolder.getIconView().setVisibility(View.VISIBLE);
                    TextDrawable drawable1 = TextDrawable.builder()
                            .buildRound(Integer.toString(position + 1), Color.GRAY);
                    booleanViewHolder.getIconView().setImageDrawable(drawable1);
                    booleanViewHolder.getDatesView().setVisibility(View.GONE);
                    break;
                case 2:
                    ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                    progressViewHolder.getTaskNameView().setText(task.getTaskName());
                    progressViewHolder.getProgressView().setBarColor(Color.GRAY);
                    progressViewHolder.getProgressView().setTextColor(Color.GRAY);
                    progressViewHolder.getProgressView().setUnitColor(Color.GRAY);
                    progressViewHolder.getProgressView().setRimColor(Color.GRAY);
                    // A template task has no progress yet, so the circle always reads 0%, in grey.
                    progressViewHolder.getProgressView().setText("0%");
                    progressViewHolder.getDatesView().setVisibility(View.GONE);

                    TextDrawable drawable2 = TextDrawable.builder()
                            .buildRound(Integer.toString(position + 1), Color.GRAY);
                    progressViewHolder.getIconView().setImageDrawable(drawable2);
                    progressViewHolder.getIconView().setVisibility(View.VISIBLE);
                    break;
                case 3:
                    CounterViewHolder counterViewHolder = (CounterViewHolder) holder;
                    counterViewHolder.getTaskNameView().setText(task.getTaskName());
                    counterViewHolder.getDatesView().setVisibility(View.GONE);
                    // The counter shows zero out of the task's maximum. For example, a valueMax of
                    // 10 shows "0/10".
                    counterViewHolder.getCounterView().setText("0/" + task.getValueMax());
                    TextDrawable drawable3 = TextDrawable.builder()
                            .buildRound(Integer.toString(position + 1), Color.GRAY);
                    counterViewHolder.getIconView().setImageDrawable(drawable3);
                    counterViewHolder.getIconView().setVisibility(View.VISIBLE);
                    break;
            }

        }

        /**
         * A swipe dismissal changes nothing in the list or in the database.
         */
        @Override
        public void onItemDismiss(int position) {
        }


        /**
         * Moves one row step by step through adjacent swaps, which shifts the rows in between by
         * one. For example, [A,B,C,D] moved from 1 to 3 becomes A,C,B,D and then A,C,D,B.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            ///////////SWAP the fromPosition objects and toPosition objects
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(tasks, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(tasks, i, i - 1);
                }
            }

            // The adapter is told about the move so the view animates it. The icon numbers are
            // only refreshed by the full rebind in onItemClear.
            notifyItemMoved(fromPosition, toPosition);

            // The whole reordered list is written back on each move step, so the stored order
            // always matches what is on screen.
            database.updateTemplateTaskOrder(tasks);

        }
    }
}
