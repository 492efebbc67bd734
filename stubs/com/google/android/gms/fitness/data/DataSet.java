package com.google.android.gms.fitness.data;

import java.util.List;

/**
 * Stand-in for Play services' Fit DataSet, the points of one source.
 */
public class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> points;

    public DataSet(DataSource dataSource, List<DataPoint> points) {
        this.dataSource = dataSource;
        this.points = points;
    }

    /**
     * The source.
     */
    public DataSource a() {
        return dataSource;
    }

    /**
     * The data type.
     */
    public DataType b() {
        return dataSource.getDataType();
    }

    /**
     * The points.
     */
    public List<DataPoint> c() {
        return points;
    }
}
