/*
 * Shows the active projects as a two-column grid of cards. Each card has the project's name, an
 * animated progress circle in its category colors, and a label saying how long until the project
 * starts, how long until it is due, or that it is complete. onResume loads detached copies of the
 * projects into the shared projects list, which ProjectsAdapter and ProjectViewHolder both read by
 * position. Dragging a card reorders that list and writes the new order back through the
 * repository. Tapping a card opens its project, the floating button opens the new-project screen,
 * and all time labels are measured against nowMillis, taken once in onCreate.
 */
package com.sydanor.projectmanager.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.itemtouch.ItemMoveAdapter;
import com.sydanor.projectmanager.common.itemtouch.ItemTouchCallback;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.ui.project.NewProjectActivity;
import com.sydanor.projectmanager.ui.project.ProjectActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProjectsDashboardFragment extends Fragment {

    private ProjectRepository repository;

    /**
     * Detached copies from the repository in active order; every adapter call and every click
     * reads positions from this list.
     */
    private ArrayList<ProjectRealmObject> projects;
    private ProjectsAdapter projectsAdapter;

    /**
     * Captured in onCreate and not refreshed on resume, so the labels do not follow the clock
     * while the fragment lives.
     */
    private long nowMillis;

    // Utils
    private void setDueDateLabel(Date dueDate, TextView remainingView) {

        // Chooses the text and icon color from the whole days left, and hides the view when there
        // is no due date.
        if (dueDate != null) {

            GoogleMaterial.Icon icon = GoogleMaterial.Icon.gmd_info;
            String text;
            Drawable drawable;
            // Negative once the due date has passed.
            long millisLeft = dueDate.getTime() - nowMillis;

            // toDays truncates toward zero, so anything under a day in either direction gives 0,
            // and the sign of millisLeft below tells the last hours before the due date from the
            // hours after it. For example, 36 hours left gives 1 and "Only 1 day left"; 5 hours
            // gives "5 hours left to finish"; 20 minutes gives "Less than an hour left to finish";
            // minus 3 hours gives 0 with negative millis and "Project Overdue"; minus 2 days gives
            // -2, also overdue.
            long days = TimeUnit.MILLISECONDS.toDays(millisLeft);

            // More than 10 days uses one color. From 10 days down to one hour a second color is
            // used, and under an hour or overdue uses red.
            if (days > 10) {
                text = days + " days left";
                drawable = createIcon(icon, Color.parseColor("#88C440"), 15);
            } else if (days > 1 && days <= 10) {
                text = "Only " + days + " days left";
                drawable = createIcon(icon, Color.parseColor("#d9a404"), 15);
            } else {
                if (days == 1) {
                    text = "Only 1 day left";
                    drawable = createIcon(icon, Color.parseColor("#d9a404"), 15);
                } else if (days == 0 && millisLeft >= 0) {
                    if (TimeUnit.MILLISECONDS.toHours(millisLeft) == 0) {
                        text = "Less than an hour left to finish";
                        drawable = createIcon(icon, Color.RED, 15);
                    } else {
                        text = TimeUnit.MILLISECONDS.toHours(millisLeft) + " hours left to finish";
                        drawable = createIcon(icon, Color.parseColor("#d9a404"), 15);
                    }
                } else {
                    text = "Project Overdue";
                    drawable = createIcon(icon, Color.RED, 15);
                }
            }

            remainingView.setText(text);
            remainingView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            remainingView.setVisibility(View.VISIBLE);
        } else {
            remainingView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the time until start while the start date is still ahead. Once it has passed, or when
     * it is null, the same view shows the due-date label instead. Days and hours are truncated, so
     * 30 hours ahead reads "1 day left to start" and 59 minutes reads "Less than an hour left to
     * start".
     */
    private void setStartDateLabel(Date startDate, Date dueDate, TextView view) {

        if (startDate != null) {

            long timeLeft = startDate.getTime() - nowMillis;

            if (timeLeft > 0) {

                GoogleMaterial.Icon icon = GoogleMaterial.Icon.gmd_info;
                String text;
                Drawable drawable;

                // Every start label uses the gray icon.
                drawable = createIcon(icon, Color.GRAY, 15);

                if (TimeUnit.MILLISECONDS.toDays(timeLeft) == 0) {
                    if (TimeUnit.MILLISECONDS.toHours(timeLeft) == 0) {
                        text = "Less than an hour left to start";
                    } else {
                        text = TimeUnit.MILLISECONDS.toHours(timeLeft) + " hours left to start";
                    }

                } else if (TimeUnit.MILLISECONDS.toDays(timeLeft) == 1) {
                    text = "1 day left to start";
                } else {
                    text = TimeUnit.MILLISECONDS.toDays(timeLeft) + " days left to start";
                }

                view.setText(text);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                view.setVisibility(View.VISIBLE);

                return;
            }
        }

        setDueDateLabel(dueDate, view);
    }

    /**
     * Builds an icon drawable in the given color, sized in dp.
     */
    private Drawable createIcon(GoogleMaterial.Icon icon, int color, int size) {
        return new IconicsDrawable(getContext())
                .icon(icon)
                .color(color)
                .sizeDp(size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nowMillis = (new Date()).getTime();

        repository = new ProjectRepository();
        projects = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smart_dashboard, container, false);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab_new_project);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NewProjectActivity.class);
                startActivity(intent);
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_smart_dashboard);
        // Two columns; the ItemTouchHelper attached below passes drags to
        // ProjectsAdapter.onItemMove.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        projectsAdapter = new ProjectsAdapter();
        recyclerView.setAdapter(projectsAdapter);

        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(projectsAdapter, true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // copyFromRealm returns unmanaged copies, so setActiveOrder in onItemMove changes only
        // these objects until updateProjectActiveOrder writes the list. The adapter reads this
        // field directly, so replacing it and calling notifyDataSetChanged is enough to show the
        // new data.
        projects = (ArrayList<ProjectRealmObject>) repository.realm.copyFromRealm(repository.findActiveProjectsByActiveOrder());
        projectsAdapter.notifyDataSetChanged();
        MainActivity activity = (MainActivity) getActivity();
        activity.setActionBarTitle("Project Manager");
    }

    /**
     * Reads the outer projects field on every call instead of keeping its own list.
     */
    private class ProjectsAdapter extends RecyclerView.Adapter
    implements ItemMoveAdapter {

        @Override
        public int getItemCount() {
            return projects.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProjectHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProject((ProjectViewHolder) holder, position);
        }

        /*
        Project Holder Population
         */
        public void bindProject(ProjectViewHolder holder, int position) {

            // The project's category must be non-null; its color drives the circle and its lighter
            // color drives the rim.
            ProjectRealmObject project = projects.get(position);

            holder.getTitleView().setText(project.getProjectName());

            com.amulyakhare.textdrawable.TextDrawable.builder()
                    .buildRound(
                            project.getProjectName().substring(0,1),
                            project.getCategory().getCategoryColor());

            int color = project.getCategory().getCategoryColor();
            holder.getProgressCircle().setBarColor(color);
            holder.getProgressCircle().setTextColor(color);
            holder.getProgressCircle().setUnitColor(color);
            holder.getProgressCircle().setRimColor(project.getCategory().getCategoryColorLite());
            // Animates from 0 up to the project's progress over 1000 ms each time the card is
            // bound.
            holder.getProgressCircle().setValueAnimated(0, project.getProjectProgress(), 1000);


            // Only a progress of exactly 100 counts as complete and hides the remaining label; any
            // other value shows the start or due label.
            if (project.getProjectProgress() == 100) {
                holder.getCompletedView().setVisibility(View.VISIBLE);
                holder.getRemainingView().setVisibility(View.GONE);
            } else {
                holder.getCompletedView().setVisibility(View.GONE);
                setStartDateLabel(project.getStartDate(), project.getEndDate(), holder.getRemainingView());
            }

        }

        public ProjectViewHolder createProjectHolder(ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.viewholder_project_single_grid, parent, false);
            return new ProjectViewHolder(view);
        }

        /**
         * Moves the item by swapping it with each neighbor in turn and updating activeOrder on
         * both items of each swap, then notifies the grid and saves the whole list. Example:
         * moving position 0 to 2 in A, B, C gives B, A, C and then B, C, A.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(projects, i, i + 1);
                    projects.get(i).setActiveOrder(i + 1);
                    projects.get(i + 1).setActiveOrder(i);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(projects, i, i - 1);
                    projects.get(i).setActiveOrder(i - 1);
                    projects.get(i - 1).setActiveOrder(i);
                }
            }

            notifyItemMoved(fromPosition, toPosition);

            repository.updateProjectActiveOrder(projects);
        }

        /**
         * Swipe dismissal does nothing.
         */
        @Override
        public void onItemDismiss(int position) {}
    }

    /**
     * Card for one project; a tap opens that project.
     */
    private class ProjectViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {

        TextView titleView;
        TextView completedView;
        TextView remainingView;
        CircleProgressView progressCircle;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.textview_viewholder_project_single);
            completedView = (TextView) itemView.findViewById(R.id.textview_viewholder_project_single_completed);
            remainingView = (TextView) itemView.findViewById(R.id.textview_viewholder_project_single_remaining);
            progressCircle = (CircleProgressView) itemView.findViewById(R.id.circleView_viewholder_project_single);

            itemView.setOnClickListener(this);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getCompletedView() {
            return completedView;
        }

        public TextView getRemainingView() {
            return remainingView;
        }

        public CircleProgressView getProgressCircle() {
            return progressCircle;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), ProjectActivity.class);
            // The id comes from the current list at this holder's adapter position.
            intent.putExtra("projectId", projects.get(getAdapterPosition()).getId());
            startActivity(intent);
        }
    }
}
