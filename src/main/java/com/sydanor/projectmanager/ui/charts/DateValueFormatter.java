/*
 * Axis label formatter for MPAndroidChart that turns an x value, read as milliseconds after
 * startMillis, into an English "dd-MMM" day label such as a day and short month name.
 */
package com.sydanor.projectmanager.ui.charts;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateValueFormatter implements IAxisValueFormatter {
    private DateFormat dateFormat;
    /**
     * One Date is reused and reset on every call rather than allocating a new one per label.
     */
    private Date date;
    private long startMillis;

    public DateValueFormatter(long startMillis) {
        this.startMillis = startMillis;
        this.dateFormat = new SimpleDateFormat("dd-MMM", Locale.ENGLISH);
        this.date = new Date();
    }

    private String formatDate(long millis){
        // Fallback label returned if formatting throws, since the exception is swallowed.
        String result = "xx";
        try {
            date.setTime(millis);
            result = dateFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The axis value is an offset, so the absolute time is rebuilt here; with value 86400000
        // the label is the day after startMillis.
        return formatDate(startMillis + (long) value);
    }
}
