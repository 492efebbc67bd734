package com.google.android.gms.fitness;

/**
 * Stand-in for Play services' Fitness entry point.
 */
public class Fitness {
    /**
     * The APIs and scopes a client asks for; the stand-in client grants them all.
     */
    public static final Object h = new Object();
    public static final Object q = new Object();
    public static final Object u = new Object();

    /**
     * The history, read by the app and recorded into by tests and the start example.
     */
    public static final HistoryApi HistoryApi = new HistoryApi();

    /**
     * The config API, which disables Fit.
     */
    public static final ConfigApi ConfigApi = new ConfigApi();
}
