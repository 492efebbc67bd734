package com.google.android.gms.fitness.data;

/**
 * Stand-in for Play services' Fit Field, a named field of a data type.
 */
public class Field {
    private final String name;

    Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
