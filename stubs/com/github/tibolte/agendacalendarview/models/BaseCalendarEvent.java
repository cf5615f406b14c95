// Stand-in for AgendaCalendarView (com.github.tibolte.agendacalendarview), not served here: an event
// with its title, description, location, colour and time span.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

public class BaseCalendarEvent implements CalendarEvent {
    private final String mTitle, mDescription, mLocation;
    private final int mColor;
    private final Calendar mStartTime, mEndTime;
    /**
     * The all-day flag is stored, but unlike the library's class, this stub has no getter that
     * reads it.
     */
    private final boolean mAllDay;

    public BaseCalendarEvent(String title, String description, String location, int color, Calendar startTime, Calendar endTime, boolean allDay) {
        mTitle = title;
        mDescription = description;
        mLocation = location;
        mColor = color;
        mStartTime = (Calendar) startTime.clone();
        mEndTime = (Calendar) endTime.clone();
        mAllDay = allDay;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLocation() {
        return mLocation;
    }

    public int getColor() {
        return mColor;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }
}
