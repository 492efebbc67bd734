package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play services' Fit history: it keeps the steps recorded through recordSteps, and
 * readData sums them up in buckets of the asked length over the asked range. A bucket without
 * steps holds an empty data set.
 */
public class HistoryApi {
    private final List<long[]> recorded = new ArrayList<>();

    /**
     * Records steps taken at the given time, as the phone's step counter would.
     */
    public synchronized void recordSteps(long timeMillis, int steps) {
        recorded.add(new long[] {timeMillis, steps});
    }

    public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.startMillis; start < request.endMillis; start += request.bucketMillis) {
            long end = Math.min(start + request.bucketMillis, request.endMillis);
            long steps = 0;
            boolean any = false;
            for (long[] point : recorded) {
                if (point[0] >= start && point[0] < end) {
                    steps += point[1];
                    any = true;
                }
            }
            List<DataPoint> sums = new ArrayList<>();
            if (any) {
                sums.add(new DataPoint(request.source, start, end, (int) steps));
            }
            buckets.add(new Bucket(start, Collections.singletonList(new DataSet(request.source, sums))));
        }
        return new PendingResult<>(new DataReadResult(buckets));
    }
}
