package com.valvalia.movesum.data;

import org.joda.time.LocalDate;

/**
 * Plain holder with public fields; nothing here checks calories or count.
 */
public class FoodLogEntry {
    public String name;
    public float calories;
    public int count;
    public LocalDate date;
}
