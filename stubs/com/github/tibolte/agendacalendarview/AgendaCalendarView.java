// Stand-in for AgendaCalendarView (com.github.tibolte.agendacalendarview), not served here: a plain
// scrolling list, day by day from the first to the last date, of the days that have events, each
// event with its title, description and location in its colour. Taps go to the controller.
package com.github.tibolte.agendacalendarview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AgendaCalendarView extends ScrollView {
    private final LinearLayout mList;

    public AgendaCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        addView(mList);
    }

    private static Calendar dayOf(Calendar time) {
        Calendar day = (Calendar) time.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * This stub never calls onScrollToDate, which the library calls as its agenda scrolls; only
     * taps on day headers and event rows reach the controller.
     */
    public void init(List<CalendarEvent> eventList, Calendar minDate, Calendar maxDate, Locale locale, final CalendarPickerController calendarPickerController) {
        mList.removeAllViews();
        DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
        for (Calendar day = dayOf(minDate); !day.after(maxDate); day.add(Calendar.DATE, 1)) {
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DATE, 1);
            List<CalendarEvent> events = new ArrayList<>();
            for (CalendarEvent event : eventList)
                if (event.getStartTime().before(next) && !event.getEndTime().before(day))
                    events.add(event);
            if (events.isEmpty())
                continue;

            final DayItem dayItem = new DayItem(day.getTime());
            TextView header = new TextView(getContext());
            header.setText(dayFormat.format(day.getTime()));
            header.setPadding(16, 24, 16, 8);
            header.setOnClickListener(v -> calendarPickerController.onDaySelected(dayItem));
            mList.addView(header);
            for (final CalendarEvent event : events) {
                TextView row = new TextView(getContext());
                List<String> lines = new ArrayList<>();
                for (String text : new String[]{event.getTitle(), event.getDescription(), event.getLocation()})
                    if (!TextUtils.isEmpty(text))
                        lines.add(text);
                row.setText(TextUtils.join("\n", lines));
                row.setBackgroundColor(event.getColor());
                row.setTextColor(Color.WHITE);
                row.setPadding(32, 12, 16, 12);
                row.setOnClickListener(v -> calendarPickerController.onEventSelected(event));
                mList.addView(row);
            }
        }
    }
}
