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

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
