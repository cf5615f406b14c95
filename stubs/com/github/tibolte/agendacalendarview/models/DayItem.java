// Stand-in for AgendaCalendarView (com.github.tibolte.agendacalendarview), not served here: one day of
// the agenda.
package com.github.tibolte.agendacalendarview.models;

import java.util.Date;

public class DayItem {
    private final Date mDate;

    public DayItem(Date date) {
        mDate = date;
    }

    public Date getDate() {
        return mDate;
    }
}
