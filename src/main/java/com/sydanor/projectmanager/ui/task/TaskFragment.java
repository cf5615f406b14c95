/*
 * Shows one level of a project's task tree. With no task id it shows the project root and a
 * progress header; with a task id it shows the children of that folder task. onCreateView reads
 * the ids, loads the project and builds a TaskAdapter over the shared tasks list, and onResume
 * refills that list from ProjectRepository each time. Row taps open editors, dialogs or nested
 * folders, and each progress change is saved to the repository before the header and home-screen
 * widgets refresh. A long press starts an action mode in which rows switch to a reorder layout and
 * can be selected or dragged, with the new order saved.
 */
package com.sydanor.projectmanager.ui.task;

import android.annotation.SuppressLint;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.youkai.progressview.ProgressView;

import at.grabner.circleprogress.CircleProgressView;

import cn.refactor.library.SmoothCheckBox;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.CopyBottomSheet;
import com.sydanor.projectmanager.common.itemtouch.DragStartListener;
import com.sydanor.projectmanager.common.itemtouch.ItemMoveAdapter;
import com.sydanor.projectmanager.common.itemtouch.ItemTouchCallback;
import com.sydanor.projectmanager.common.itemtouch.ItemTouchViewHolder;
import com.sydanor.projectmanager.common.utils.IconDrawableFactory;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.charts.FlowChartFragment;
import com.sydanor.projectmanager.ui.charts.ProjectProgressFragment;
import com.sydanor.projectmanager.ui.project.NewProjectActivity;
import com.sydanor.projectmanager.ui.widget.WidgetUpdater;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as the drag listener for its own adapter, so reorder handles reach the ItemTouchHelper
 * through startDrag. It is also the listener the copy sheet uses, through onPasteComplete.
 */
public class TaskFragment extends Fragment implements DragStartListener, CopyBottomSheet.CopyBottomSheetListener {

    /**
     * The folder task whose children are listed, or null at the project root. The folder dialog
     * reads it to prefill a rename and passes it as the parent of new folders.
     */
    public TaskRealmObject task;
    private TaskAdapter adapter;
    private ProjectRealmObject project;
    /**
     * Null means this fragment shows the project root; otherwise it is the id of the folder shown.
     * Most branches in the class, from the menu to the header, switch on it.
     */
    private String taskId;
    private ProjectRepository database;
    /**
     * Local copy of this level's children in display order. The adapter reads it by position, and
     * drag moves swap its entries before the order is saved.
     */
    private ArrayList<TaskRealmObject> tasks;

    private FloatingActionMenu fabMenu;
    private String title;
    private TextView remainingText;
    private TextView daysLeftText;
    private CircleProgressView circleProgress;
    private AdView adView;
    private CardView cardView;
    /**
     * Time in milliseconds, fixed when the view is created. The start and deadline texts on each
     * row are measured against it, not against the time of each bind.
     */
    private long currentTime;
    /**
     * Non-null while the selection action mode is active. toggleSelection starts a mode only when
     * this is null, and the header circle ignores taps while it is set.
     */
    private ActionMode actionMode;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;


    public TaskFragment() {
    }

    /**
     * Builds a vector icon drawable of the given size in dp. It needs a context, so it can only be
     * called while the fragment is attached.
     */
    private Drawable createIcon(IIcon icon, int color, int sizeDp) {
        return new IconicsDrawable(getContext()).icon(icon).color(color).sizeDp(sizeDp);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Chooses the menu by taskId, which onCreateView reads from the arguments. The root gets
        // project settings and the flow chart; a folder gets rename and delete.
        if (taskId == null) {
            getActivity().getMenuInflater().inflate(R.menu.project_menu, menu);

            MenuItem editItem = menu.findItem(R.id.action_project_settings);
            editItem.setIcon(createIcon(GoogleMaterial.Icon.gmd_edit, Color.WHITE, 20));

            MenuItem flowChartItem = menu.findItem(R.id.action_project_flow);
            flowChartItem.setIcon(createIcon(FontAwesome.Icon.faw_sitemap, Color.WHITE, 20)).setVisible(true);
        } else {
            getActivity().getMenuInflater().inflate(R.menu.task_menu, menu);

            MenuItem editItem = menu.findItem(R.id.action_folder_rename);
            editItem.setIcon(createIcon(GoogleMaterial.Icon.gmd_edit, Color.WHITE, 20));

            MenuItem deleteItem = menu.findItem(R.id.action_folder_delete);
            deleteItem.setIcon(createIcon(GoogleMaterial.Icon.gmd_delete, Color.WHITE, 20));
        }
    }

    /**
     * Builds the view and the state that later callbacks depend on: the ids, project, adapter and
     * touch helper are all set here. onResume, which the framework calls after this method, relies
     * on them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_task);
        cardView = (CardView) rootView.findViewById(R.id.card_view_fragment_task);
        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fab_menu_task_fragment);
        FloatingActionButton fab_folder = (FloatingActionButton) rootView.findViewById(R.id.fab_add_folder);
        FloatingActionButton fab_task = (FloatingActionButton) rootView.findViewById(R.id.fab_add_task);
        circleProgress = (CircleProgressView) rootView.findViewById(R.id.circleView_task_fragment);
        remainingText = (TextView) rootView.findViewById(R.id.textview_remaining_fragment_task);
        daysLeftText = (TextView) rootView.findViewById(R.id.textview_daysleft_fragment_task);

        fab_folder.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_folder, Color.WHITE, 24));
        fab_task.setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_check_circle, Color.WHITE, 24));

        adView = (AdView) rootView.findViewById(R.id.adView);

        // Taken once per view creation, so row date texts stay relative to this moment until the
        // view is rebuilt.
        currentTime = new Date().getTime();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Both ids come from the arguments set by open(). project is used below on every path, so
        // projectId must name a stored project.
        taskId = getArguments().getString("taskId");
        final String projectId = getArguments().getString("projectId");

        // Starts empty; onResume fills it from the database, so rows appear only once the fragment
        // resumes.
        tasks = new ArrayList<>();
        database = new ProjectRepository();
        project = database.getProjectById(projectId);

        // Tapping the header circle opens the progress chart for the whole project, on the back
        // stack. It does so only while no action mode is active.
        circleProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionMode == null) {
                    ProjectProgressFragment frag = ProjectProgressFragment.newInstance(project.getId());
                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    trans.replace(R.id.project_fragment, frag);
                    trans.addToBackStack(null);
                    trans.commit();
                }
            }
        });

        // A folder takes its title from its own task. The root uses the project name, shows the
        // header card and fills it with an animation from 0.
        if (taskId != null) {
            task = database.getTaskById(taskId);
            title = task.getTaskName();
        } else {
            task = null;
            title = project.getProjectName();
            cardView.setVisibility(View.VISIBLE);
            LinearLayout daysLeftLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_days_left);
            daysLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            refreshProjectHeader(true);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        fab_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderDialog(true);
                fabMenu.close(true);
            }
        });

        // New tasks are made in NewTaskActivity, which gets this level's taskId as the parent id.
        // At the root that id is null.
        fab_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewTaskActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("parentTaskId", taskId);
                startActivity(intent);
                fabMenu.close(true);
            }
        });

        // The fragment itself is the adapter's drag listener, so a touch on a reorder handle ends
        // in startDrag and the touch helper created next.
        adapter = new TaskAdapter(TaskFragment.this);
        recyclerView.setAdapter(adapter);

        ItemTouchCallback callback = new ItemTouchCallback(adapter, false);
        // Kept in touchHelper so startDrag can begin drags that start on a reorder handle.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every case falls through to the super call except home, which consumes the event after
        // going back.
        switch (id) {
            case R.id.action_project_settings:
                // Opens the project editor for this project. Changes made there show on return,
                // because onResume reloads the title and the header.
                Intent launchIntent = new Intent(getContext(), NewProjectActivity.class);
                launchIntent.putExtra("projectId", project.getId());
                startActivity(launchIntent);
                break;

            case R.id.action_folder_rename:
                showFolderDialog(false);
                break;

            case R.id.action_project_flow:
                // Replaces this fragment in the same container and keeps it on the back stack, so
                // Back returns to this level.
                FlowChartFragment flowFragment = FlowChartFragment.newInstance(project.getId());
                FragmentTransaction flowTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                flowTransaction.replace(R.id.project_fragment, flowFragment);
                flowTransaction.addToBackStack(null);
                flowTransaction.commit();
                break;

            case R.id.action_folder_delete:
                // Asks for confirmation, naming the folder and warning that nested tasks and
                // folders go too.
                new AlertDialog.Builder(getContext())
                        .setTitle("Delete Folder")
                        .setMessage("Are you sure you want to delete \"" + task.getTaskName() + "\" folder?(All the sub tasks/folders will be deleted.)")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the folder together with its descendants, then leaves
                                // this view through Back, since the folder it showed no longer
                                // exists.
                                database.deleteTaskAndChildren(taskId, 0);
                                getActivity().onBackPressed();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;

            // The home arrow acts like Back, and returning true consumes the event here.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a TaskFragment for the given level and swaps it into the project container; a null
     * taskId opens the project root. With animate set, the four animations are used for enter,
     * exit and the two pop directions. addToBackStack decides whether Back returns to the previous
     * level.
     */
    public static void open(FragmentActivity activity, boolean addToBackStack, String projectId, String taskId, boolean animate) {
        Fragment frag = new TaskFragment();
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();

        if (animate) {
            trans.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.left_to_right, R.anim.right_to_left);
        }
        trans.replace(R.id.project_fragment, frag);

        if (addToBackStack) {
            trans.addToBackStack(null);
        }

        // The arguments are set before commit(), so onCreateView can read both ids when the
        // transaction runs.
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("taskId", taskId);
        frag.setArguments(args);

        trans.commit();
    }

    /**
     * Copies the query results into the local list, so drag swaps act on that list and not on the
     * query result. It does not notify the adapter; onResume does that after calling it.
     */
    private void setTasks(RealmResults<TaskRealmObject> newTasks) {
        tasks.clear();
        tasks.addAll(newTasks);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Adapter over the fragment's tasks list. Each row's layout follows the task's type: 0 folder,
     * 1 checkbox, 2 progress circle, 3 counter. It also receives item moves and holds the ids
     * picked during selection mode.
     */
    public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {
        public final DragStartListener listener;
        /**
         * Flipped by toggleSelection; while true, every row is bound with the reorder layout.
         */
        public boolean reorderMode = false;
        /**
         * Ids of the selected rows. toggleSelection creates the set, and finishActionMode and
         * showCopyDialog set it back to null, so it exists only during a selection.
         */
        public HashSet<String> selectedIds;

        public TaskAdapter(DragStartListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        // While reordering every row uses the reorder layout (view type 20)
        @Override
        public int getItemViewType(int position) {
            if (reorderMode) {
                return 20;
            } else {
                return tasks.get(position).getType();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            View view;

            // The view type is either the task's own type or 20 in reorder mode, as returned by
            // getItemViewType.
            switch (viewType) {
                case 0:
                    view = getLayoutInflater().inflate(R.layout.viewholder_task_folder, parent, false);
                    viewHolder = new FolderViewHolder(view);
                    break;
                case 1:
                    view = getLayoutInflater().inflate(R.layout.viewholder_task_boolean, parent, false);
                    viewHolder = new BooleanViewHolder(view);
                    break;
                case 2:
                    view = getLayoutInflater().inflate(R.layout.viewholder_task_progress, parent, false);
                    viewHolder = new ProgressViewHolder(view);
                    break;
                case 3:
                    view = getLayoutInflater().inflate(R.layout.viewholder_task_counter, parent, false);
                    viewHolder = new CounterViewHolder(view);
                    break;
                case 20:
                    view = getLayoutInflater().inflate(R.layout.task_reorder_layout, parent, false);
                    viewHolder = new ReorderViewHolder(view);
                    break;
                // Any other type gets a plain one-line list row held by a FolderViewHolder.
                // onBindViewHolder has no case for it, so the row stays unbound.
                default:
                    view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                    viewHolder = new FolderViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Leaves the list unchanged. Rows only disappear when the list is reloaded, as in onResume
         * or deleteSelected.
         */
        @Override
        public void onItemDismiss(int position) {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The task comes from the shared list, but the branch follows the holder's view type.
            // In reorder mode every task type is therefore bound as a reorder row.
            TaskRealmObject task = tasks.get(position);
            int type = holder.getItemViewType();

            switch (type) {
                case 0:
                    FolderViewHolder folderHolder = (FolderViewHolder) holder;
                    folderHolder.getNameText().setText(task.getTaskName());
                    // The badge shows the 1-based position in the project's category color; the
                    // first row shows "1".
                    TextDrawable digitDrawable = TextDrawable.builder().buildRound(Integer.toString(position + 1), project.getCategory().getCategoryColor());
                    folderHolder.getImage().setImageDrawable(digitDrawable);
                    folderHolder.getSymbol().setImageDrawable(createIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_right, Color.GRAY, 15));
                    // Folder progress is shown as text: the stored value followed by a percent
                    // sign.
                    folderHolder.getProgressText().setText(task.getProgress() + "%");
                    break;

                case 3:
                    CounterViewHolder counterHolder = (CounterViewHolder) holder;
                    counterHolder.getNameText().setText(task.getTaskName());
                    // Finished tasks hide the date line; other tasks show the time to start or to
                    // the deadline. The explicit GONE matters because a recycled holder may still
                    // show a previous row's text.
                    if (task.getProgress() != 100) {
                        showDaysUntilStart(task.getProjectedStartDate(), task.getProjectedEndDate(), counterHolder.getDatesText());
                    } else {
                        counterHolder.getDatesText().setVisibility(View.GONE);
                    }

                    // Shows the current count over the maximum, separated by a slash.
                    counterHolder.getCounterText().setText(task.getValue() + "/" + task.getValueMax());
                    TextDrawable digitDrawable2 = TextDrawable.builder().buildRound(Integer.toString(position + 1), project.getCategory().getCategoryColor());
                    counterHolder.getImage().setImageDrawable(digitDrawable2);
                    counterHolder.getImage().setVisibility(View.VISIBLE);
                    break;

                case 2:
                    ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                    progressHolder.getNameText().setText(task.getTaskName());

                    int categoryColor = project.getCategory().getCategoryColor();
                    progressHolder.getProgressView().setBarColor(categoryColor);
                    progressHolder.getProgressView().setTextColor(categoryColor);
                    progressHolder.getProgressView().setUnitColor(categoryColor);
                    progressHolder.getProgressView().setRimColor(project.getCategory().getCategoryColorLite());
                    // Animates from 0 to the stored progress over 1000 ms on every bind, so a row
                    // scrolled back into view replays the animation.
                    progressHolder.getProgressView().setValueAnimated(0, task.getProgress(), 1000);
                    // The label is built with Float.toString, so a progress of 50 reads "50.0%".
                    progressHolder.getProgressView().setText(Float.toString(task.getProgress()) + "%");

                    if (task.getProgress() != 100) {
                        showDaysUntilStart(task.getProjectedStartDate(), task.getProjectedEndDate(), progressHolder.getDatesText());
                    } else {
                        progressHolder.getDatesText().setVisibility(View.GONE);
                    }

                    TextDrawable digitDrawable3 = TextDrawable.builder().buildRound(Integer.toString(position + 1), project.getCategory().getCategoryColor());
                    progressHolder.getImage().setImageDrawable(digitDrawable3);
                    progressHolder.getImage().setVisibility(View.VISIBLE);
                    break;

                case 1:
                    BooleanViewHolder booleanHolder = (BooleanViewHolder) holder;
                    booleanHolder.getNameText().setText(task.getTaskName());
                    // A checkbox task counts as done only at progress 100; any other value shows
                    // unchecked. setChecked is called in both branches because holders are
                    // recycled.
                    if (tasks.get(position).getProgress() == 100) {
                        booleanHolder.getCheckBox().setChecked(true);
                    } else {
                        booleanHolder.getCheckBox().setChecked(false);
                    }

                    TextDrawable digitDrawable4 = TextDrawable.builder().buildRound(Integer.toString(position + 1), project.getCategory().getCategoryColor());
                    booleanHolder.getImage().setImageDrawable(digitDrawable4);

                    booleanHolder.getImage().setVisibility(View.VISIBLE);

                    if (task.getProgress() != 100) {
                        showDaysUntilStart(task.getProjectedStartDate(), task.getProjectedEndDate(), booleanHolder.getDatesText());
                    } else {
                        booleanHolder.getDatesText().setVisibility(View.GONE);
                    }
                    break;

                case 20:
                    ReorderViewHolder reorderHolder = (ReorderViewHolder) holder;
                    reorderHolder.getNameText().setText(task.getTaskName());

                    reorderHolder.getHandle().setImageDrawable(IconDrawableFactory.create(getActivity(), GoogleMaterial.Icon.gmd_reorder, Color.GRAY, 20));
                    // A touch-down on the handle hands this holder to the listener, which starts
                    // the drag. Returning false lets the event carry on to the view.
                    reorderHolder.getHandle().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                listener.startDrag(holder);
                            }
                            return false;
                        }
                    });

                    // Selected rows are cyan and the others white. The background is always set
                    // because recycled rows may keep an old color. toggleSelection fills
                    // selectedIds before turning reorderMode on, so the set exists when these rows
                    // bind.
                    int bgColor = Color.WHITE;
                    if (selectedIds.contains(task.getId())) {
                        bgColor = Color.CYAN;
                    }
                    reorderHolder.itemView.setBackgroundColor(bgColor);
                    break;
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves one item by swapping neighbours step by step, so every item in between shifts
            // by one. For example, from 1 to 3 it swaps 1 with 2, then 2 with 3: the moved item
            // ends at 3, and the old items 2 and 3 end at 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(tasks, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(tasks, i, i - 1);
                }
            }
            // Animates the row to its new place. Every call then writes the order of the whole
            // list back to the database.
            notifyItemMoved(fromPosition, toPosition);
            database.updateTaskOrder(tasks);
        }

        /**
         * Row for a counter task. A tap on the counter opens the counter dialog, a tap on the name
         * or dates opens the task editor, and a long press starts selection.
         */
        private class CounterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {
            TextView nameText;
            TextView datesText;
            TextView counterText;
            ImageView image;

            public CounterViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.textview_viewholder_task_progress_task);
                datesText = (TextView) view.findViewById(R.id.textview_viewholder_task_progress_dates);
                counterText = (TextView) view.findViewById(R.id.progressview_viewholder_counter);
                image = (ImageView) view.findViewById(R.id.imageview_viewholder_task_progress);
                nameText.setOnClickListener(this);
                datesText.setOnClickListener(this);
                counterText.setOnClickListener(this);
                view.setOnLongClickListener(this);
                nameText.setOnLongClickListener(this);
                datesText.setOnLongClickListener(this);
            }

            public TextView getNameText() {
                return nameText;
            }

            public ImageView getImage() {
                return image;
            }

            public TextView getDatesText() {
                return datesText;
            }

            public TextView getCounterText() {
                return counterText;
            }

            /**
             * Restores the plain background and rebinds every row, so each shows the data now at
             * its position.
             */
            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.WHITE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                // Looks the task up by the holder's current adapter position, so it follows any
                // moves made since the row was bound.
                TaskRealmObject task = tasks.get(getAdapterPosition());
                if (v.getId() == R.id.progressview_viewholder_counter) {
                    // Passes the position on so the dialog can refresh only this row after saving.
                    showCounterDialog(task.getId(), task.getValue(), task.getValueMax(), getAdapterPosition());
                } else if (v.getId() == R.id.textview_viewholder_task_progress_task || v.getId() == R.id.textview_viewholder_task_progress_dates) {
                    Intent intent = new Intent(getContext(), NewTaskActivity.class);
                    intent.putExtra("projectId", task.getProject().getId());
                    intent.putExtra("taskId", task.getId());
                    // The editor gets this level's taskId as the parent, null at the root,
                    // alongside the task's own id.
                    intent.putExtra("parentTaskId", taskId);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                // Returns true so the long press is consumed. Selection starts only if no action
                // mode is already running.
                toggleSelection(getAdapterPosition());
                return true;
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        /**
         * Wired like the counter row, but a tap on the progress circle opens the percentage dialog
         * instead.
         */
        private class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {
            TextView nameText;
            TextView datesText;
            CircleProgressView progressView;
            ImageView image;

            public ProgressViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.textview_viewholder_task_progress_task);
                datesText = (TextView) view.findViewById(R.id.textview_viewholder_task_progress_dates);
                progressView = (CircleProgressView) view.findViewById(R.id.circleView_viewholder_progress);
                image = (ImageView) view.findViewById(R.id.imageview_viewholder_task_progress);
                nameText.setOnClickListener(this);
                datesText.setOnClickListener(this);
                progressView.setOnClickListener(this);
                view.setOnLongClickListener(this);
                nameText.setOnLongClickListener(this);
                datesText.setOnLongClickListener(this);
            }

            public CircleProgressView getProgressView() {
                return progressView;
            }

            public TextView getNameText() {
                return nameText;
            }

            public ImageView getImage() {
                return image;
            }

            public TextView getDatesText() {
                return datesText;
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.WHITE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                TaskRealmObject task = tasks.get(getAdapterPosition());
                if (v.getId() == R.id.circleView_viewholder_progress) {
                    // Passes the stored float progress; the dialog rounds it for its integer bar.
                    showProgressDialog(task.getId(), task.getProgress(), getAdapterPosition());
                } else if (v.getId() == R.id.textview_viewholder_task_progress_task || v.getId() == R.id.textview_viewholder_task_progress_dates) {
                    Intent intent = new Intent(getContext(), NewTaskActivity.class);
                    intent.putExtra("projectId", task.getProject().getId());
                    intent.putExtra("taskId", task.getId());
                    intent.putExtra("parentTaskId", taskId);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                toggleSelection(getAdapterPosition());
                return true;
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        /**
         * Row for a done/not-done task. A tap on the checkbox toggles completion at once, without
         * a dialog.
         */
        private class BooleanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {
            TextView nameText;
            TextView datesText;
            SmoothCheckBox checkBox;
            ImageView image;

            public BooleanViewHolder(View view) {
                super(view);
                checkBox = (SmoothCheckBox) view.findViewById(R.id.scb_view_holder_task);
                nameText = (TextView) view.findViewById(R.id.textview_view_holder_task_boolean);
                datesText = (TextView) view.findViewById(R.id.textview_view_holder_task_boolean_dates);
                image = (ImageView) view.findViewById(R.id.imageview_viewholder_task_boolean);
                nameText.setOnClickListener(this);
                datesText.setOnClickListener(this);
                checkBox.setOnClickListener(this);
                view.setOnLongClickListener(this);
                nameText.setOnLongClickListener(this);
                datesText.setOnLongClickListener(this);
            }

            public SmoothCheckBox getCheckBox() {
                return checkBox;
            }

            public TextView getNameText() {
                return nameText;
            }

            public ImageView getImage() {
                return image;
            }

            public TextView getDatesText() {
                return datesText;
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.WHITE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                TaskRealmObject task = tasks.get(getAdapterPosition());
                if (v.getId() == R.id.textview_view_holder_task_boolean || v.getId() == R.id.textview_view_holder_task_boolean_dates) {
                    Intent intent = new Intent(getContext(), NewTaskActivity.class);
                    intent.putExtra("projectId", task.getProject().getId());
                    intent.putExtra("taskId", task.getId());
                    intent.putExtra("parentTaskId", taskId);
                    startActivity(intent);
                } else if (v.getId() == R.id.scb_view_holder_task) {
                    // Reads the box's current state. An unchecked box saves progress 100 and
                    // checks with animation; a checked box saves 0 and unchecks. The row is not
                    // rebound; only the header is refreshed.
                    if (!checkBox.isChecked()) {
                        updateTaskProgress(1, task.getId(), 100);
                        checkBox.setChecked(true, true);
                    } else {
                        updateTaskProgress(1, task.getId(), 0);
                        checkBox.setChecked(false, true);
                    }
                    refreshProjectHeader(false);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                toggleSelection(getAdapterPosition());
                return true;
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        /**
         * Row for a folder task. The whole row is tappable and opens the folder one level deeper.
         */
        private class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {
            TextView nameText;
            TextView progressText;
            ImageView image;
            ImageView symbol;

            public FolderViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.textview_folder_name);
                progressText = (TextView) view.findViewById(R.id.textview_folder_progress);
                image = (ImageView) view.findViewById(R.id.imageview_viewholder_task_folder);
                symbol = (ImageView) view.findViewById(R.id.imageview_folder_symbol);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            public TextView getNameText() {
                return nameText;
            }

            public ImageView getImage() {
                return image;
            }

            public ImageView getSymbol() {
                return symbol;
            }

            public TextView getProgressText() {
                return progressText;
            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.WHITE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View view) {
                // Opens the tapped folder as a new TaskFragment on the back stack, with animation,
                // so Back returns to this level.
                TaskFragment.open(TaskFragment.this.getActivity(), true, project.getId(), tasks.get(getAdapterPosition()).getId(), true);
            }

            @Override
            public boolean onLongClick(View view) {
                toggleSelection(getAdapterPosition());
                return true;
            }

            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
        }

        /**
         * Row used in reorder mode. Tapping it adds or removes its task id in selectedIds.
         */
        private class ReorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            ImageView handle;

            public ReorderViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.textview_reorder_name);
                handle = (ImageView) view.findViewById(R.id.imageview_viewholder_task_reorder);
                view.setOnClickListener(this);
            }

            public TextView getNameText() {
                return nameText;
            }

            public ImageView getHandle() {
                return handle;
            }

            @Override
            public void onClick(View v) {
                String id = tasks.get(getAdapterPosition()).getId();
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                // Rebinds only this row, so its background follows the new selection state.
                notifyItemChanged(getAdapterPosition());
            }
        }

        /**
         * Ends selection. It clears actionMode and selectedIds only when a mode was active, but it
         * always shows the add-button menu again.
         */
        public void finishActionMode() {
            if (actionMode != null) {
                actionMode = null;
                selectedIds = null;
            }
            fabMenu.showMenuButton(true);
        }

        /**
         * Opens the copy sheet with the selected ids and this project's id as arguments, then
         * drops the adapter's own reference to the set. When the sheet reports a paste,
         * onPasteComplete reloads this fragment.
         */
        public void showCopyDialog() {
            CopyBottomSheet bottomSheet = new CopyBottomSheet();
            Bundle args = new Bundle();
            args.putSerializable("copyIds", selectedIds);
            args.putSerializable("callingProjectId", project.getId());
            bottomSheet.setArguments(args);
            bottomSheet.show(getChildFragmentManager(), bottomSheet.getTag());
            selectedIds = null;
        }

        /**
         * Deletes each selected task with its descendants, reloads this level's list and refreshes
         * the header. It needs selectedIds to be set, which is only true during a selection.
         */
        public void deleteSelected() {
            for (String id : selectedIds) {
                database.deleteTaskAndChildren(id, 0);
            }
            setTasks(database.findChildTasksOrdered(project.getId(), taskId));
            refreshProjectHeader(false);
        }
    }

    /**
     * Starts selection from a long press. It seeds the set with the pressed row and flips
     * reorderMode, so every row rebinds with the reorder layout. It then opens the action mode and
     * hides the add buttons. It does nothing while a mode is already active; further picks go
     * through taps on reorder rows.
     */
    private void toggleSelection(int position) {
        if (actionMode == null) {
            adapter.selectedIds = new HashSet<>();
            adapter.selectedIds.add(tasks.get(position).getId());
            if (!adapter.reorderMode) {
                adapter.reorderMode = true;
            } else {
                adapter.reorderMode = false;
            }
            adapter.notifyDataSetChanged();
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new TaskActionModeCallback(getActivity(), adapter));
            fabMenu.hideMenuButton(true);
            // At the root, the header card stops taking clicks while the selection lasts.
            if (taskId == null) {
                cardView.setClickable(false);
            }
        }
    }

    /**
     * Saves the new progress under the task type (1 checkbox, 2 percentage, 3 counter, matching
     * the view types). It then refreshes home-screen widgets so they show the change.
     */
    private void updateTaskProgress(int taskType, String taskId, float newValue) {
        database.updateTaskProgress(taskType, taskId, newValue);
        updateWidgets();
    }

    /**
     * The seek bar starts at the stored progress rounded, so 42.6 shows 43. Set saves the bar's
     * value as type 2, refreshes only the row at the captured position and updates the header.
     */
    private void showProgressDialog(final String taskId, float progress, final int position) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alertdialog_record_progress, null);
        final DiscreteSeekBar seekBar = (DiscreteSeekBar) layout.findViewById(R.id.record_progress);
        seekBar.setProgress(Math.round(progress));

        new AlertDialog.Builder(getContext())
                .setTitle("Set Progress")
                .setView(layout)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTaskProgress(2, taskId, seekBar.getProgress());
                        adapter.notifyItemChanged(position);
                        refreshProjectHeader(false);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The counter runs up to the task's maximum and starts at the current value rounded. Set saves
     * the chosen count as type 3, then refreshes the row and the header.
     */
    private void showCounterDialog(final String taskId, final float value, final int maxVal, final int position) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.alertdialog_record_counter, null);
        final ProgressView counterView = (ProgressView) layout.findViewById(R.id.record_progress);
        counterView.setMax(maxVal);
        counterView.showMax(true);
        counterView.setProgress(Math.round(value));

        new AlertDialog.Builder(getContext())
                .setTitle("Set Progress")
                .setView(layout)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateTaskProgress(3, taskId, counterView.getProgress());
                        adapter.notifyItemChanged(position);
                        refreshProjectHeader(false);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes the time left to a deadline into the text view, or hides the view when the date is
     * null. toDays truncates toward zero, which sets the tiers: 10 or more days shows the plain
     * count; 2 to 9 gives "Only N days left"; 24 to under 48 hours gives the singular day; under a
     * day but not yet past gives hours; any time past the date gives overdue.
     */
    private void showDaysLeft(Date date, TextView textView) {
        int visibility = View.VISIBLE;
        Drawable icon;
        String daysLeftStr;

        if (date != null) {
            long diff = date.getTime() - currentTime;
            long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
            if (daysDiff >= 10) {
                daysLeftStr = daysDiff + " days left";
                icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.parseColor("#88C440"), 15);
            } else if (daysDiff > 1 && daysDiff < 10) {
                daysLeftStr = "Only " + daysDiff + " days left";
                icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.parseColor("#d9a404"), 15);
            } else if (daysDiff == 1) {
                daysLeftStr = "Only 1 day left";
                icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.parseColor("#d9a404"), 15);
            } else if (daysDiff == 0 && diff >= 0) {
                // Hours are truncated too: 5 hours 50 minutes left reads "5 hours". Anything under
                // 60 minutes gets the red text.
                if (TimeUnit.MILLISECONDS.toHours(diff) == 0) {
                    daysLeftStr = "Less than an hour left to finish";
                    icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.RED, 15);
                } else {
                    icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.parseColor("#d9a404"), 15);
                    daysLeftStr = TimeUnit.MILLISECONDS.toHours(diff) + " hours left to finish";
                }
            } else {
                daysLeftStr = "Task Overdue";
                icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.RED, 15);
            }
            textView.setText(daysLeftStr);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        } else {
            visibility = View.GONE;
        }

        textView.setVisibility(visibility);
    }

    /**
     * Shows the time until a future start, with a gray icon. Once the start has passed, or when
     * there is no start date, it falls back to the time until the end date.
     */
    private void showDaysUntilStart(Date starts, Date ends, TextView textView) {
        String daysLeftStr;
        Drawable icon;
        if (starts != null) {
            long diff = starts.getTime() - currentTime;

            if (diff > 0) {
                long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
                // Uses the same truncation: 30 hours before the start gives 1 day and the singular
                // text, while 20 hours gives 0 days and shows "20 hours left to start".
                if (daysDiff == 0) {
                    if (TimeUnit.MILLISECONDS.toHours(diff) == 0) {
                        daysLeftStr = "Less than an hour left to start";
                    } else {
                        daysLeftStr = TimeUnit.MILLISECONDS.toHours(diff) + " hours left to start";
                    }
                } else if (daysDiff == 1) {
                    daysLeftStr = "1 day left to start";
                } else {
                    daysLeftStr = TimeUnit.MILLISECONDS.toDays(diff) + " days left to start";
                }
                icon = createIcon(GoogleMaterial.Icon.gmd_info, Color.GRAY, 15);
                textView.setText(daysLeftStr);
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                textView.setVisibility(View.VISIBLE);
            } else {
                showDaysLeft(ends, textView);
            }
        } else {
            showDaysLeft(ends, textView);
        }
    }

    /**
     * Only the project root view shows the header, so folder views skip it entirely. firstShow
     * chooses the call that starts from 0f, and false passes only the new target. The remaining
     * count covers the whole project, not just this level.
     */
    private void refreshProjectHeader(boolean firstShow) {
        if (taskId == null) {
            circleProgress.setBarColor(project.getCategory().getCategoryColor());
            circleProgress.setTextColor(project.getCategory().getCategoryColor());
            circleProgress.setUnitColor(project.getCategory().getCategoryColor());
            circleProgress.setRimColor(project.getCategory().getCategoryColorLite());
            if (firstShow) {
                circleProgress.setValueAnimated(0f, project.getProjectProgress(), 1000);
            } else {
                circleProgress.setValueAnimated(project.getProjectProgress(), 1000);
            }

            remainingText.setText(Long.toString(database.countIncompleteTasks(project.getId())));
            if (project.getEndDate() != null) {
                // Unlike the row texts, this uses the present time. The count is truncated, so an
                // end 36 hours away shows 1, and one 12 hours past shows 0 rather than a negative
                // number.
                long diff = project.getEndDate().getTime() - new Date().getTime();
                daysLeftText.setText(Long.toString(TimeUnit.MILLISECONDS.toDays(diff)));
            } else {
                daysLeftText.setText("-");
            }
        }
    }

    /**
     * Pushes current data to all home-screen widgets, using the activity as context.
     */
    private void updateWidgets() {
        WidgetUpdater.updateAllWidgets(getActivity());
    }

    /**
     * One dialog serves both jobs: creating a child folder at this level, and renaming this folder
     * and changing its weight. newFolder sets the title and button text, and whether the fields
     * are prefilled.
     */
    private void showFolderDialog(final boolean newFolder) {
        String title;
        String action;
        if (newFolder) {
            title = "Create New Folder";
            action = "Create";
        } else {
            title = "Update Folder";
            action = "Update";
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alertdialog_rename_folder, null);
        final EditText folderText = (EditText) view.findViewById(R.id.editText_folder_name);
        final EditText weightText = (EditText) view.findViewById(R.id.editText_weight);

        if (!newFolder) {
            folderText.setText(task.getTaskName());
            // Places the cursor after the prefilled name, so typing appends to it.
            folderText.setSelection(folderText.getText().length());
            weightText.setText(task.getWeight() + "");
        }

        final AlertDialog folderDialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Asks for the keyboard to open with the dialog. Any exception here is ignored and the
        // dialog still shows.
        try {
            folderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
        }

        folderDialog.show();
        // The positive button is wired after show() so that invalid input keeps the dialog open
        folderDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty weight or one too large for an int reads as 0. Any weight below 1 is
                // rejected with a toast and the dialog stays open.
                int weight = 0;
                try {
                    weight = Integer.parseInt(weightText.getText().toString());
                } catch (NumberFormatException e) {}
                if (weight < 1) {
                    Toast.makeText(getActivity(), "Task weight should have minimum value 1", Toast.LENGTH_SHORT).show();
                } else {
                    if (!folderText.getText().toString().equals("")) {
                        if (newFolder) {
                            // The current task is passed as the parent, which is null at the root.
                            // The new folder is then opened one level deeper, on the back stack.
                            TaskRealmObject newTask = database.createTask(folderText.getText().toString(), project, task, 0, 0, weight, null, null, null, true);
                            open(getActivity(), true, project.getId(), newTask.getId(), true);
                        } else {
                            // Renames this folder and updates the title field as well, so the
                            // title onResume sets for a folder stays the new name.
                            database.updateTaskNameAndWeight(taskId, folderText.getText().toString(), weight);
                            TaskFragment.this.title = folderText.getText().toString();
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(TaskFragment.this.title);
                        }
                        // The dialog is dismissed only after a successful save; both toasts leave
                        // it open for correction.
                        folderDialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Please enter a valid folder name", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reloads this level from the database each time the fragment resumes, so edits made in the
     * task or project editors appear on return, the project's new name too. The header progress
     * animates to its current value.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(taskId == null ? project.getProjectName() : title);
        setTasks(database.findChildTasksOrdered(project.getId(), taskId));
        refreshProjectHeader(false);
        adapter.notifyDataSetChanged();

        // A new ad request is made on every resume, not only on the first.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Called when the copy sheet reports a finished paste. This fragment is detached and attached
     * again on its own manager so the pasted tasks are picked up; two transactions, because the
     * fragment library drops a detach and attach made in one.
     */
    @Override
    public void onPasteComplete() {
        getFragmentManager().beginTransaction().detach(TaskFragment.this).commit();
        getFragmentManager().beginTransaction().attach(TaskFragment.this).commit();
    }
}
