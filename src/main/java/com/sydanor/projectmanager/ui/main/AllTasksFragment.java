/*
 * Shows every active task in one scrolling list, grouped under date headers, filtered by project
 * and sorted by a chosen field. The project spinner, the sort spinner and the order toggle each
 * set one of the shared fields projectId, sortField and ascending, then call reloadTasks.
 * reloadTasks queries the repository and rebuilds a flat list that mixes header strings with task
 * objects. CombinedListAdapter draws that list, telling rows apart by item type, and also feeds
 * StickyHeaderDecoration so the current header stays pinned. Tapping a task opens its project
 * screen, and onResume reloads so edits made there show up.
 */
package com.sydanor.projectmanager.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.custom.StickyHeaderDecoration;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;
import com.sydanor.projectmanager.ui.main.adapter.ProjectFilterAdapter;
import com.sydanor.projectmanager.ui.project.ProjectActivity;
import com.sydanor.projectmanager.ui.wbs.ProjectFilterItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import fr.ganfra.materialspinner.MaterialSpinner;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class AllTasksFragment extends Fragment {

    /**
     * Bundle key under which onCreate looks for a project id in the fragment arguments.
     */
    private static final String ARG_PROJECT_ID = "ARG_PROJECT_ID";

    /**
     * Project filter passed to the repository; the literal "All" is both the starting value and
     * the id of the first project filter item.
     */
    private String projectId;

    private ProjectRepository repository;

    private RecyclerView recyclerView;
    private CombinedListAdapter combinedAdapter;
    private MaterialSpinner projectSpinner;
    private MaterialSpinner sortSpinner;
    private ProgressBar loadingBar;

    private ArrayList<ProjectFilterItem> projectItems;
    private ArrayList<String> sortOptions;

    /**
     * Name of the task field to sort on. reloadTasks builds rows only for "projectedStartDate",
     * "projectedEndDate" and "progress", so any other value yields an empty list.
     */
    private String sortField;
    /**
     * True for ascending; set from the toggle switch, where checked position 0 means descending.
     */
    private Boolean ascending;
    private ArrayAdapter<String> sortAdapter;

    /**
     * The pattern drops the time of day, so tasks on the same calendar day format to the same
     * header string and share one group.
     */
    private SimpleDateFormat dateFormat;
    private Date now;

    private OrderedRealmCollectionChangeListener<RealmResults<TaskRealmObject>> tasksChangeListener = new OrderedRealmCollectionChangeListener() {
        @Override
        public void onChange(Object o, OrderedCollectionChangeSet orderedCollectionChangeSet) {
            handleChange((RealmResults<TaskRealmObject>) o, orderedCollectionChangeSet);
        }

        private void handleChange(RealmResults<TaskRealmObject> results,
                                  OrderedCollectionChangeSet changeSet) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectId = getArguments().getString(ARG_PROJECT_ID);
        }

        dateFormat = new SimpleDateFormat("dd MMM yy");
        now = new Date();
        // The list starts filtered to all projects and sorted by start date ascending. This
        // assignment runs after the arguments are read, so it is the value in use until the
        // project spinner reports a selection.
        projectId = "All";
        sortField = "projectedStartDate";
        ascending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created here because populateProjectFilter, called below, reads this field.
        repository = new ProjectRepository();

        View view = inflater.inflate(R.layout.fragment_combined_list, container, false);

        // RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_combined);
        loadingBar = (ProgressBar) view.findViewById(R.id.all_task_loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);

        combinedAdapter = new CombinedListAdapter();
        recyclerView.setAdapter(combinedAdapter);
        // The decoration takes the adapter as its StickyHeaderAdapter and asks it which rows are
        // headers and how to draw the pinned one.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, combinedAdapter));

        // Spinners
        projectSpinner = (MaterialSpinner) view.findViewById(R.id.spinner_projects);
        sortSpinner = (MaterialSpinner) view.findViewById(R.id.spinner_sort);

        // Sort Order
        final ToggleSwitch sortOrderSwitch = (ToggleSwitch) view.findViewById(R.id.sort_order);
        // Each toggle change recomputes ascending from the switch's checked position rather than
        // from the callback arguments, then rebuilds the list.
        sortOrderSwitch.setOnToggleSwitchChangeListener(new belka.us.androidtoggleswitch.widgets.BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (sortOrderSwitch.getCheckedTogglePosition() == 0) {
                    ascending = false;
                } else {
                    ascending = true;
                }
                reloadTasks();
            }
        });

        // The spinner listeners call reloadTasks, which uses loadingBar and combinedAdapter, so
        // both must be set before this point.
        populateProjectFilter();
        populateSortSpinner();

        // Position 1 is the ascending side, matching the default set in onCreate.
        sortOrderSwitch.setCheckedTogglePosition(1, false);

        return view;
    }

    /*
    Populate Project Spinner
     */
    private void populateProjectFilter() {

        // Position 0 is the "All" entry with color -1. Active projects follow in active order, and
        // each needs a non-null category for its color.
        projectItems = new ArrayList<>();
        projectItems.add(new ProjectFilterItem("All", "All", -1));

        // Add projects from database
        RealmResults<ProjectRealmObject> projects = repository.findActiveProjectsByActiveOrder();

        for(ProjectRealmObject project : projects){
            projectItems.add(new ProjectFilterItem(
                    project.getId(),
                    project.getProjectName(),
                    project.getCategory().getCategoryColor()));
        }

        ProjectFilterAdapter adapter = new ProjectFilterAdapter(getContext(), projectItems);
        projectSpinner.setAdapter(adapter);
        projectSpinner.setSelection(1);
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Starts from "All" and takes the item id only for a position of 0 or more, so a
                // position of -1 keeps the list unfiltered.
                projectId = "All";

                if (position > -1) {
                    projectId = projectItems.get(position).getId();
                }

                reloadTasks();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /*
    Populate Sort Spinner
     */
    private void populateSortSpinner() {

        // List positions map to sort fields in the switch below: 0 is start date, 1 is end date
        // and 2 is progress.
        sortOptions = new ArrayList<>();
        sortOptions.add("Start Date");
        sortOptions.add("End Date");
        sortOptions.add("Progress");

        sortAdapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.simple_spinner_item,
                sortOptions
        );

        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(1);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                logDebug("ITEM SELECTED: " + position);

                // A position outside 0..2 leaves sortField unchanged and skips the reload.
                switch (position) {
                    case 0: sortField = "projectedStartDate";
                        break;
                    case 1: sortField = "projectedEndDate";
                        break;
                    case 2: sortField = "progress";
                        break;
                    default: return;
                }

                reloadTasks();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /*
    Reload list, based on selected project and sort options
     */
    private void reloadTasks () {

        loadingBar.setVisibility(View.VISIBLE);

        ProjectRepository repository = new ProjectRepository();

        logDebug("projectId: " + projectId + " sortField: " + sortField + " ascending: " + ascending);

        // Results arrive already ordered by sortField, and the grouping below relies on this. In
        // the date sorts equal dates are adjacent, so each header is followed by all of its tasks.
        RealmResults<TaskRealmObject> results = repository.findActiveTasksSorted(projectId, sortField, ascending);
        // In the date sorts each formatted date gets a header only once. The progress sort is not
        // ordered by date, so there it holds only the date of the header added last.
        HashSet<String> datesAdded = new HashSet<>();

        // Flat list of header Strings and TaskRealmObject rows, which the adapter renders in this
        // order.
        ArrayList<Object> listWithHeaders = new ArrayList<>();

        // Holds tasks that haven't got a date
        ArrayList<Object> noDates = new ArrayList<>();
        // The first element is the header for undated tasks, so this list holds tasks only when
        // its size is above 1.
        noDates.add("No Date");

        String date;

        // Each task either goes to the main list, after a new header when its formatted date is
        // seen for the first time, or goes to noDates when the date for this sort is null.
        for(TaskRealmObject task : results) {

            switch (sortField) {

                case "projectedStartDate":
                    if(task.getProjectedStartDate() != null) {

                        date = dateFormat.format(task.getProjectedStartDate());

                        // Example: start dates D1, D1, D2 give the rows D1, task, task, D2, task.
                        if (!datesAdded.contains(date)) {

                            datesAdded.add(date);
                            listWithHeaders.add(date);
                            listWithHeaders.add(task);

                        } else {
                            listWithHeaders.add(task);
                        }

                    } else {
                        // Add tasks with no date
                        noDates.add(task);
                    }
                    break;

                case "projectedEndDate":
                    // Same grouping as the start-date case, keyed on the projected end date.
                    if(task.getProjectedEndDate() != null) {

                        date = dateFormat.format(task.getProjectedEndDate());

                        if (!datesAdded.contains(date)) {

                            datesAdded.add(date);
                            listWithHeaders.add(date);
                            listWithHeaders.add(task);

                        } else {
                            listWithHeaders.add(task);
                        }

                    } else {
                        // Add tasks with no date
                        noDates.add(task);
                    }
                    break;

                // The progress sort keeps its order and groups rows under projected end-date
                // headers: a task whose date differs from the row above starts a new header.
                case "progress":
                    if(task.getProjectedEndDate() != null) {

                        date = dateFormat.format(task.getProjectedEndDate());

                        if (!datesAdded.contains(date)) {

                            // Example: end dates D1, D1, D2, D1 give the rows D1, task, task, D2,
                            // task, D1, task.
                            datesAdded.clear();
                            datesAdded.add(date);
                            listWithHeaders.add(date);
                            listWithHeaders.add(task);

                        } else {
                            listWithHeaders.add(task);
                        }

                    } else {
                        // Add tasks with no date
                        noDates.add(task);
                    }
                    break;
            }
        }

        // Add out of grouping tasks
        if (noDates.size() > 1) {
            listWithHeaders.addAll(noDates);
        }

        // The adapter takes this new list whole, replacing its previous one.
        combinedAdapter.setItems(listWithHeaders);

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Serves both the RecyclerView and the sticky header decoration from one items list, where a
     * String is a header and any other item is cast to a task.
     */
    private class CombinedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements StickyHeaderDecoration.StickyHeaderAdapter {

        /**
         * The two view type ids only need to differ; getItemViewType returns headerViewType for
         * String items and taskViewType for all others.
         */
        private int taskViewType = 100;
        private int headerViewType = 0;

        ArrayList<Object> items = new ArrayList<>();

        public CombinedListAdapter() {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            if (items.get(position) instanceof String) {
                return headerViewType;
            } else {
                return taskViewType;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;

            if (viewType == headerViewType) {

                View headerView = getLayoutInflater().inflate(R.layout.header_layout, parent, false);
                holder = new HeaderViewHolder(headerView);

            } else {

                View taskView = getLayoutInflater().inflate(R.layout.combined_list_holder_layout, parent, false);
                holder = new TaskViewHolder(taskView);

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Branches on the holder's type, which onCreateViewHolder chose from the same item, so
            // the casts below match the item at this position.
            if (holder.getItemViewType() == taskViewType) {

                TaskViewHolder taskHolder = (TaskViewHolder) holder;
                TaskRealmObject task = (TaskRealmObject) items.get(position);

                taskHolder.getTaskNameView().setText(task.getTaskName());
                // The task's project and that project's category must be non-null here; the dot
                // icon takes the category color at 20 dp.
                taskHolder.getProjectNameView().setText(task.getProject().getProjectName());
                taskHolder.getCategoryIcon().setImageDrawable(
                        new IconicsDrawable(getContext())
                                .icon(GoogleMaterial.Icon.gmd_lens)
                                .color(task.getProject().getCategory().getCategoryColor())
                                .sizeDp(20)
                );
                // Progress is shown as its number followed by a percent sign; for example, 40
                // becomes "40%".
                taskHolder.getProgressView().setText(task.getProgress() + "%");

            } else {

                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.getHeaderText().setText((String) items.get(position));

            }
        }
        /*
        Sticky Headers Implementation
         */

        @Override
        public void bindHeaderData(View view, int position) {
            // Called with a position that getHeaderId returned, so the item there is a header
            // String.
            TextView headerText = (TextView) view.findViewById(R.id.header_textview);
            headerText.setText((String) items.get(position));
        }

        /**
         * Walks back from pos to the nearest header row and returns that row's index, which also
         * serves as the header id. For [H0, t1, t2, H3, t4], pos 2 gives 0 and pos 4 gives 3. If
         * no header is found, the result falls back to 0.
         */
        @Override
        public int getHeaderId(int pos) {

            int headerPos = pos;
            do {
                if (isHeader(headerPos)) {
                    break;
                }
                headerPos--;
            } while (headerPos >= 0);

            if (headerPos < 0) {
                headerPos = 0;
            }
            return headerPos;
        }

        @Override
        public int getHeaderLayout(int headerPosition) {
            return R.layout.header_layout;
        }

        @Override
        public boolean isHeader(int position) {
            if (items.get(position) instanceof String) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Adopts the caller's list as its own and notifies a full data change rather than per-row
         * changes.
         */
        public void setItems(ArrayList<Object> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Row for one task; clicking it opens the task's project.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView taskNameView, projectNameView, progressView;
        private ImageView categoryIcon;

        public TaskViewHolder(View itemView) {
            super(itemView);

            taskNameView = (TextView) itemView.findViewById(R.id.combined_task_name);
            projectNameView = (TextView) itemView.findViewById(R.id.combined_project_name);
            categoryIcon = (ImageView) itemView.findViewById((R.id.combined_task_category));
            progressView = (TextView) itemView.findViewById(R.id.combined_task_progress);

            itemView.setOnClickListener(this);
        }

        // Task Name
        public TextView getTaskNameView() {
            return taskNameView;
        }
        // Project Name
        public TextView getProjectNameView() {
            return projectNameView;
        }
        // Category Icon
        public ImageView getCategoryIcon() {
            return categoryIcon;
        }
        // Progress
        public TextView getProgressView() {
            return progressView;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ProjectActivity.class);

            // Looks the task up in the adapter's current list by this holder's adapter position;
            // only task items get this holder, so the cast matches.
            TaskRealmObject task = (TaskRealmObject) combinedAdapter.items.get(getAdapterPosition());

            // The project id is always sent. taskId carries the id of the task's parent and is
            // left out when the task has no parent.
            intent.putExtra("projectId", task.getProject().getId());

            if (task.getParent() != null) {
                intent.putExtra("taskId", task.getParent().getId());
            }

            startActivity(intent);
        }
    }

    /**
     * Plain header row showing one formatted date or the "No Date" label.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerText = (TextView) itemView.findViewById(R.id.header_textview);
        }

        public TextView getHeaderText() {
            return headerText;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the hosting activity is MainActivity, whose action bar title is set here.
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle("All Tasks");
        // Reloaded on every return, so progress and dates changed in a project show.
        reloadTasks();
    }

    /**
     * Writes at debug level under the tag "AllTasksFragment".
     */
    private void logDebug (String message) {
        Log.d("AllTasksFragment", message);
    }
}
