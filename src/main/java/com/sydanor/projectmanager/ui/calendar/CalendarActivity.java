/*
 * Shows one project's schedule in an agenda calendar. onCreate loads the project and its tasks by
 * the "projectId" intent extra. It turns the project's start and end dates and each task's
 * projected dates into events, then hands the list to the AgendaCalendarView. The project dates
 * also set the range the view shows, and the current time stands in when a date is missing. Every
 * event takes the color of the project's category, which is read into categoryColor before any
 * event is built. The picker callbacks are empty, so selecting a day or an event does nothing
 * here.
 */
package com.sydanor.projectmanager.ui.calendar;

import android.os.Bundle;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.sydanor.projectmanager.R;
import com.sydanor.projectmanager.common.theme.ThemedActivity;
import com.sydanor.projectmanager.database.ProjectRepository;
import com.sydanor.projectmanager.database.RealmObjects.ProjectRealmObject;
import com.sydanor.projectmanager.database.RealmObjects.TaskRealmObject;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends ThemedActivity implements CalendarPickerController {

    String projectId;
    ProjectRealmObject project;
    RealmResults<TaskRealmObject> tasks;

    /**
     * Set in onCreate before addTaskEvents runs, because buildEvent reads it for every task event.
     */
    int categoryColor;
    
    /**
     * Copies both dates into fresh Calendar objects and moves the end 23 hours later. An end
     * stored at midnight becomes 23:00 that same day, so a start-only or end-only task fills its
     * day.
     */
    private BaseCalendarEvent buildEvent(String eventName, String eventDescription, Date eventStartDate, Date eventEndDate){
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.setTime(eventStartDate);
        endTime.setTime(eventEndDate);
        endTime.add(Calendar.HOUR_OF_DAY, 23);

        return new BaseCalendarEvent(eventName, "", eventDescription, categoryColor, startTime, endTime, true);
    }

    /**
     * Adds at most one event per task, in the order the sorted query returned them. A task with
     * both dates gives one spanning event with an empty description. A task with only a start
     * gives a one-day "Task Start" event, and one with only an end gives a one-day "Task End"
     * event. A task with neither date is skipped.
     */
    private void addTaskEvents(ArrayList<CalendarEvent> eventsList){

        for(TaskRealmObject task: tasks){
            String eventName, eventDescription;
            Date eventStartDate, eventEndDate;
            if(task.getProjectedStartDate() != null){
                if(task.getProjectedEndDate() != null){
                    eventName = task.getTaskName();
                    eventDescription = "";
                    eventStartDate = task.getProjectedStartDate();
                    eventEndDate = task.getProjectedEndDate();
                }else{
                    eventName = task.getTaskName();
                    eventDescription = "Task Start";
                    eventStartDate = task.getProjectedStartDate();
                    eventEndDate = task.getProjectedStartDate();
                }
            }else{
                if(task.getProjectedEndDate() == null){
                    continue;
                }
                eventName = task.getTaskName();
                eventDescription = "Task End";
                eventStartDate = task.getProjectedEndDate();
                eventEndDate = task.getProjectedEndDate();

            }
            eventsList.add(buildEvent(eventName, eventDescription, eventStartDate, eventEndDate));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        projectId = getIntent().getStringExtra("projectId");
        ProjectRepository repository = new ProjectRepository();
        project = repository.getProjectById(projectId);
        tasks = repository.findTasksByProjectSorted(projectId);

        // The project must have a category, and its color tints every event on this screen.
        categoryColor =  project.getCategory().getCategoryColor();

        AgendaCalendarView agendaCalendarView = (AgendaCalendarView) findViewById(R.id.agenda_calendar_view);


        // Generate list of events
        ArrayList<CalendarEvent> eventList = new ArrayList<>();

        // Build project start date/end date events; these dates also bound the calendar range
        Calendar startTime = Calendar.getInstance();
        // Both start out at the current time, so a project missing a date gets a range that starts
        // or ends now.
        Calendar endTime = Calendar.getInstance();
        if(project.getStartDate() != null){
            startTime.setTime(project.getStartDate());
            eventList.add(new BaseCalendarEvent(project.getProjectName(), "", "Project start date", categoryColor, startTime, startTime, true));
        }
        if(project.getEndDate() != null){
            endTime.setTime(project.getEndDate());
            eventList.add(new BaseCalendarEvent(project.getProjectName(), "", "Project end date", categoryColor, endTime, endTime, true));
        }



        this.addTaskEvents(eventList);

        // The range passed here is the project's own start and end, so task events outside those
        // dates fall outside the shown range.
        agendaCalendarView.init(eventList, startTime, endTime, Locale.getDefault(), this);

    }

    @Override
    public void onScrollToDate(Calendar calendar) {

    }

    @Override
    public void onEventSelected(CalendarEvent event) {

    }

    @Override
    public void onDaySelected(DayItem dayItem) {

    }
}
