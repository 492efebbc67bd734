/*
 * Keeps one process-wide Google API client for Fitness and reads daily step totals through it.
 * connect and connectWithResolution build the client on first use, with listeners that report to a
 * FitCallback. The activity variant can start a sign-in resolution, whose result returns through
 * onActivityResult and triggers a reconnect. readStepsLastWeek blocks on a history query, stores
 * each day's total in ProfileData, then broadcasts STEPS_UPDATED and asks the notification
 * scheduler to check. disconnect disables Fit and drops the client, so the next connect builds a
 * new one.
 */
package com.valvalia.movesum.fit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.valvalia.movesum.notification.NotificationScheduler;
import com.valvalia.movesum.profile.ProfileData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;

import timber.log.Timber;

public class FitClient {

    /**
     * Created lazily under the class lock; the instance keeps only the application context, so no
     * activity is held by the singleton.
     */
    private static FitClient instance;
    private Context context;

    /**
     * Volatile so that a client set or cleared on one thread is seen by others, such as the
     * service thread that reads steps.
     */
    private volatile GoogleApiClient client;

    public static synchronized FitClient getInstance(Context context) {
        if (instance == null) {
            instance = new FitClient(context);
        }
        return instance;
    }

    private FitClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 107 must match the request code FitActivityConnectionFailedCallback passes to
        // startResolutionForResult. On RESULT_OK the existing client retries, and its listeners
        // then report the outcome.
        if (requestCode == 107) {
            if (resultCode == Activity.RESULT_OK) {

                if (client != null) {
                    client.connect();
                }
            }
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * If the client is already connected, the callback hears at once. Otherwise listeners are
     * attached only when the client is built, so they belong to whichever call built it.
     */
    public void connect(final FitCallback callback) {
        if (client != null && client.isConnected()) {
            Timber.i("Is already connected");
            callback.onConnected();

        } else {
            if (client == null) {
                client = buildClient(context, new FitConnectionCallbacks(this, callback), new FitConnectionFailedCallback(this, callback));
            }
            client.connect();
            Timber.i("Should Connect");
        }

    }

    /**
     * Same flow as connect, but the failure listener holds the activity weakly so that a sign-in
     * resolution can be launched from it.
     */
    public void connectWithResolution(Activity activity, final FitCallback callback) {
        if (client != null && client.isConnected()) {
            Timber.i("Is already connected");
            callback.onConnected();
        } else {
            if (client == null) {
                client = buildClient(context, new FitActivityConnectionCallbacks(this, callback), new FitActivityConnectionFailedCallback(this, activity, callback));
            }
            client.connect();
            Timber.i("Should Connect");
        }
    }

    /**
     * Any exception from disableFit is caught. In every path the finally block clears the client
     * and the method returns true.
     */
    public boolean disconnect() {
        try {
            Fitness.ConfigApi.disableFit(client);
        } catch (Exception e) {
            return true;
        } finally {
            client = null;
        }

        return true;
    }

    /**
     * Does nothing when not connected. The range runs from the start of the day one week ago to
     * the start of tomorrow, so today is included; from a Wednesday it spans last Wednesday
     * through today, eight daily buckets.
     */
    public void readStepsLastWeek() {
        if (isConnected()) {
            readSteps(LocalDate.now().minusWeeks(1).toDateTimeAtStartOfDay().getMillis(), LocalDate.now().plusDays(1).toDateTimeAtStartOfDay().getMillis());
        }
    }

    private void readSteps(long start, long end) {

        // Aggregates step deltas from the estimated_steps stream of the com.google.android.gms
        // package, one bucket per day over the given range.
        DataSource ds
                = new DataSource.Builder().setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(1)
                .setStreamName("estimated_steps")
                .build();

        DataReadRequest request
                = new DataReadRequest.Builder().aggregate(ds, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(start, end, TimeUnit.MILLISECONDS)
                .build();

        // await blocks the calling thread for up to one minute, so this must not run on the main
        // thread; FitIntentService calls it from its worker thread.
        DataReadResult readResult = Fitness.HistoryApi.readData(client, request).await(1, TimeUnit.MINUTES);

        processReadResult(readResult);

        Timber.d("Pending result should be done");

    }

    /**
     * Each bucket's start time gives a local date, and the sum over its datasets becomes that
     * day's total. A null or empty result stores nothing, but the broadcast and notification check
     * still happen.
     */
    private void processReadResult(DataReadResult readResult) {
        ProfileData profileData = ProfileData.getInstance(context);

        if (readResult != null && readResult.getBuckets().size() > 0) {

            LocalDate currentDate;

            for (Bucket bucket : readResult.getBuckets()) {

                final List<DataSet> dataSets = bucket.getDataSets();
                currentDate = new LocalDate(bucket.getStartTime(TimeUnit.MILLISECONDS));

                int steps = 0;
                for (DataSet dataset : dataSets) {
                    Timber.d("DataSet: " + dataset.getDataType());
                    logDataSet(dataset);
                    steps = steps + countSteps(dataset);
                }

                profileData.setStepsForDate(currentDate, steps);
            }
        }

        Intent local = new Intent("com.valvalia.movesum.STEPS_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        NotificationScheduler.getInstance(context).checkNotifications();
    }

    /**
     * Counts only points from datasets whose type matches TYPE_STEP_COUNT_DELTA, and only fields named
     * "steps". A null dataset gives 0.
     */
    private int countSteps(DataSet dataSet) {

        int count = 0;

        if (dataSet == null) {
            return count;
        }

        List<DataPoint> points = dataSet.getDataPoints();
        for (DataPoint point : points) {
            if (dataSet.getDataType().getName().equals(DataType.TYPE_STEP_COUNT_DELTA.getName())) {
                DataType type = point.getDataType();
                for (Field field : type.getFields()) {

                    if (field.getName().equals("steps")) {
                        count += point.getValue(field).asInt();
                    }
                }
            }
        }

        return count;
    }

    private void logDataSet(DataSet dataSet) {

        Timber.d("Data type: " + dataSet.getDataType().getName());
        DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

        Timber.d("Found " + dataSet.getDataPoints().size() + " datapoints");
        Timber.d("DataSource: " + dataSet.getDataSource());

        for (DataPoint dp : dataSet.getDataPoints()) {
            // Point times are read in nanoseconds and divided by 1,000,000 for the millisecond
            // formatter, so 1,500,000,000 ns becomes 1,500 ms.
            final long start = dp.getStartTime(TimeUnit.NANOSECONDS) / 1000000L;
            final long end = dp.getEndTime(TimeUnit.NANOSECONDS) / 1000000L;

            Timber.d("Data point:");
            Timber.d("\tStreamIdentifier: " + dp.getDataSource().getStreamIdentifier());
            Timber.d("\tDescribeContents: " + dp.describeContents());
            Timber.d("\tType: " + dp.getDataType().getName());
            Timber.d("\tStart: " + dateFormat.format(start));
            Timber.d("\tEnd: " + dateFormat.format(end));

            for (Field field : dp.getDataType().getFields()) {
                Timber.d("\tField: " + field.getName() + " Value: " + dp.getValue(field));
            }
        }
    }

    /**
     * Builds a client with the passed listeners but does not connect it; the callers call connect
     * themselves.
     */
    private static GoogleApiClient buildClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedCallback) {
        return new GoogleApiClient.Builder(context)
                .a(Fitness.h)
                .a(Fitness.q)
                .a(Fitness.u)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedCallback)
                .build();
    }
}
