/*
 * Callback pair in which a selected day arrives with its date and the release arrives with no
 * date.
 */
package com.valvalia.movesum.widget;

import org.joda.time.LocalDate;

/**
 * Told by DailyProgressLayout when a day is pressed and when it is let go.
 */
public interface DateSelectionListener {

    void onDateSelected(LocalDate selectedDate);

    void onDateReleased();
}
