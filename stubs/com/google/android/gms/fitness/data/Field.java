package com.google.android.gms.fitness.data;

/**
 * Stand-in for Play services' Fit Field, a named field of a data type.
 */
public class Field {
    private final String name;

    Field(String name) {
        this.name = name;
    }

    /**
     * The name.
     */
    public String a() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
