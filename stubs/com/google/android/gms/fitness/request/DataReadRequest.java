package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Play services' Fit DataReadRequest: a source to sum up in buckets of a fixed length
 * over a time range.
 */
public class DataReadRequest {
    public final DataSource source;
    public final long bucketMillis;
    public final long startMillis;
    public final long endMillis;

    private DataReadRequest(Builder builder) {
        source = builder.source;
        bucketMillis = builder.bucketMillis;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public static class Builder {
        private DataSource source;
        private long bucketMillis;
        private long startMillis;
        private long endMillis;

        /**
         * Sums the source's points. The sums keep the source's type, since
         * AGGREGATE_STEP_COUNT_DELTA is TYPE_STEP_COUNT_DELTA.
         */
        public Builder aggregate(DataSource source, DataType outputType) {
            this.source = source;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            // Builds without checks, where Play services' build throws an IllegalStateException
            // when no valid time range has been set.
            return new DataReadRequest(this);
        }
    }
}
