package com.valvalia.movesum.data;

import org.joda.time.LocalDate;

/**
 * Plain holder with public fields; nothing here checks weight or count.
 */
public class FoodLogEntry {
    public String name;
    public float weight;
    public int count;
    public LocalDate date;
}
