/*
 * Turns activity and fragment start and stop calls into sessions, lifecycle records and queued
 * sync items, and fetches server rules while a session is open. init must run first: it checks the
 * keys and manifest permissions, then builds the two single-thread executors, the registration
 * map, the device ids and the SyncManager that later calls rely on. A session starts when
 * registerActivity sees the activity count at zero and stops when unregisterActivity brings it
 * back to zero. Stopping schedules a final report after 15 seconds and a teardown of scheduled
 * events and the session store after ten minutes. While a session runs, a poll on the scheduler
 * requests rules every 30 seconds until a success, a full local cache hit, disabled polling or an
 * error cancels it; it then stores page configurations, campaigns and rules and starts
 * TaskScheduler. Report methods validate their input and pass syncable items to the SyncManager,
 * while device-id work runs in submission order on ioExecutor.
 */
package com.normezo.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoConfiguration.NormeZoPageConf;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;
import com.normezo.net.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is created eagerly. Apart from configLock and the boolean flags, its state is
 * only built by init, so nearly every entry point checks initFailed and initialized before
 * touching it.
 */
final class SdkCore {

    /**
     * Created at class load, so getInstance never returns null, even before init.
     */
    private static SdkCore instance = new SdkCore();

    /**
     * Has one thread, so tasks submitted here run one at a time in submission order. The session
     * start and stop steps, device-id updates and the delayed teardown rely on that ordering.
     */
    private ScheduledThreadPoolExecutor ioExecutor;
    /**
     * A separate single thread for the rules poll, the probe measurement and report sending, so
     * network calls there run apart from the device-id work on ioExecutor.
     */
    ScheduledThreadPoolExecutor scheduler;
    /**
     * Keyed by SdkUtils.describeObject of the activity or fragment. A key is present from
     * registration until unregistration, which is how a second registerActivity call for the same
     * activity is ignored.
     */
    private Map<String, ActivityRecord> registrations;
    /**
     * Holds the application context after init, not the context passed in.
     */
    WeakReference<Context> contextRef;
    /**
     * Counts registered activities only; fragments do not change it. A session starts on the move
     * up from zero and stops when the count drops to zero or below.
     */
    private int activeCount;
    private DeviceIds deviceIds;

    /**
     * Delayed teardown set by stopSession. startSession cancels it, so returning within ten
     * minutes keeps the scheduled events and the session store.
     */
    private Future<?> timeoutFuture;
    /**
     * Repeating rules poll. It is read and written under pollLock.
     */
    private Future<?> pollFuture;
    /**
     * One-off latency measurement. It is guarded by probeLock.
     */
    private Future<?> probeFuture;

    private SessionStore sessionStore;
    private SyncManager syncer;
    private NormeZoConfiguration configuration;
    private WeakTargetRef<Activity> activeActivity;
    private WeakTargetRef<NormeZoFragment> activeFragment;

    private boolean initFailed = false;
    private boolean initialized = false;
    /**
     * Created with the object rather than in init, because getConfiguration can run before init
     * and locks on it. applyPageConfigs also holds it while it updates the page configurations.
     */
    Object configLock = new Object();
    /**
     * Created in init and guards pollFuture in startPeriodicReport, stopSession and cancelPoll.
     */
    private Object pollLock;
    /**
     * Guards both activeActivity and activeFragment, which are written on the caller's thread and
     * read from the poll thread.
     */
    private Object activityLock;
    /**
     * Guards the lazy creation of sessionStore in getSessionStore and its removal in clearSession.
     */
    private Object dataLock;
    /**
     * Guards probeFuture so a cancel and a new schedule cannot interleave.
     */
    private Object probeLock;

    private String apiKey;
    private String authKey;
    /**
     * Set in init and used as the package of the explicit intents built below.
     */
    static String packageName = null;
    // class name of the most recently registered activity, named when the pop-up activity is missing
    static String activityClassName = null;

    /**
     * Volatile because isSessionActive and isRunning may be read from threads other than the one
     * that registers activities.
     */
    private volatile boolean sessionActive;
    /**
     * Consumed by startSession: a resumed, not new, session with this set reloads the cached rules
     * for the current locale.
     */
    private volatile boolean needsSync;
    /**
     * Cleared at every session start, so a stop only lasts until the next session begins.
     */
    private volatile boolean stopped;
    private ImageLoader imageLoader;

    static SdkCore getInstance() {
        return instance;
    }

    // This is called in Application.onCreate in the client application
    void init(String apiKey, String authKey, WeakReference<Context> contextRef, String appName) {
        try {
            // A repeated call only logs and leaves the existing executors and keys untouched.
            if (initialized) {
                TRLogger.e("The service is already initialized, no need to initialize twice");
                return;
            }

            if (apiKey == null || apiKey.length() == 0) {
                throw new IllegalArgumentException("NormeZo - Please use valid API KEY");
            }
            if (authKey == null || authKey.length() == 0) {
                throw new IllegalArgumentException("NormeZo - Please use valid AUTH KEY");
            }
            if (contextRef == null) {
                throw new IllegalArgumentException("NormeZo - Please use not null application context");
            }

            // If the weak reference is already cleared, get() returns null and the
            // NullPointerException is caught below, which marks init as failed.
            SdkCore.packageName = contextRef.get().getPackageName();
            // Both INTERNET and ACCESS_NETWORK_STATE must be granted in the manifest; a missing
            // one fails init before any state is built.
            if (contextRef.get().getPackageManager().checkPermission(Manifest.permission.INTERNET, SdkCore.packageName) == PackageManager.PERMISSION_DENIED) {
                throw new IllegalStateException("Please add the required permission in your manifest file. Missing Permission is " + Manifest.permission.INTERNET);
            }

            if (contextRef.get().getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, SdkCore.packageName) == PackageManager.PERMISSION_DENIED) {
                throw new IllegalStateException("Please add the required permission in your manifest file. Missing Permission is " + Manifest.permission.ACCESS_NETWORK_STATE);
            }

            // This runs before initialized is set, so if it throws, the catch leaves the SDK
            // uninitialised and marks it failed.
            SdkUtils.ensureActivityDeclared(contextRef, "com.normezo.view.base.NormeZoActivity");
            this.initialized = true;
            this.initFailed = false;
            // The application context is stored so the weak reference never points at a
            // short-lived activity.
            this.contextRef = new WeakReference<Context>(contextRef.get().getApplicationContext());

            // Each executor has one thread; see the field comments for what runs on which.
            this.ioExecutor = new ScheduledThreadPoolExecutor(1);
            this.scheduler = new ScheduledThreadPoolExecutor(1);
            this.registrations = new HashMap<String, ActivityRecord>(2);
            this.activeCount = 0;
            this.deviceIds = new DeviceIds();

            this.apiKey = apiKey;
            this.authKey = authKey;

            // There is no pending teardown yet; cancelTimeout treats null as nothing to cancel.
            this.timeoutFuture = null;

            Database.init(this.contextRef);

            this.syncer = new SyncManager();
            this.activityLock = new Object();
            this.sessionActive = false;
            this.dataLock = new Object();
            // Runs after initialized is set, so getConfiguration does not log its "call init"
            // error here. It also creates the configuration if needed.
            getConfiguration().setAppName(appName);
            this.pollLock = new Object();
            // The poll and probe locks must exist before registerActivity can start a session,
            // which schedules the poll.
            this.probeLock = new Object();
        } catch (Throwable t) {
            // Any Throwable, including the validation exceptions above, ends up here, so callers
            // only see the log.
            this.initFailed = true;
            TRLogger.e("Failed to initialize Tap Reason sdk", t);
        }
    }

    /**
     * Each activity identity is registered only once; a second call with the same describeObject
     * key does nothing. A first call makes the activity active, may start a session, creates its
     * ActivityRecord and, unless analytics are switched off by annotation, syncs a start state and
     * installs window and layout listeners.
     */
    void registerActivity(final Activity activity) {
        try {
            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }
            if (activity == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to "
                        + "register NormeZo for " + activity.getClass().getName());
                return;
            }

            // This key is also used by unregisterActivity to find the same record.
            String activityId = SdkUtils.describeObject(activity);
            ActivityRecord r = this.registrations.get(activityId);
            if (r == null) {
                if (getConfiguration().isLoggingEnabled()) {
                    TRLogger.publicLog("[REGISTER ACTIVITY] - " + activity.getClass().getName());
                }
                // Overwritten on every new registration, so it names the most recent activity
                // rather than the one currently shown.
                SdkCore.activityClassName = activity.getClass().getName();
                // false when the activity class carries the annotation that turns off event
                // invocation.
                boolean reported = isRegisterAllowed(activity);
                final long created = SdkUtils.currentTimeMillis();
                // Set before the record is built, because the record takes its page from the
                // active reference.
                setActiveActivity(new WeakTargetRef<Activity>(activity, reported, created, activityId));
                this.sessionActive = true;
                // Called before the count is raised, because startSession only acts while
                // activeCount is zero or below. Opening A then B: A sees 0, starts the session and
                // leaves the count at 1; B sees 1, does nothing and leaves it at 2.
                startSession();
                this.activeCount = this.activeCount + 1;

                // Record type 1 for an ordinary window and 3 when the window is floating, such as
                // a dialog-themed activity; fragments use 2.
                int type = 1;
                if (activity.getWindow().isFloating()) {
                    type = 3;
                }
                r = new ActivityRecord(getActiveActivity().getPage(), (byte) type, activityId);
                this.registrations.put(activityId, r);
                boolean analyticsAllowed = isAnalyticsAllowed(activity);
                // The record is reported only when neither annotation is present on the class.
                reported = analyticsAllowed && reported;
                r.onStart(created, activity.getResources().getConfiguration().orientation, reported);
                TaskScheduler.getInstance().setActivity(getActiveActivity());

                if (analyticsAllowed) {
                    // State 8 is synced on start; unregisterActivity syncs state 9 on stop.
                    sync(new ActivityStateSyncable(r, (byte) 8));

                    // init event callbacks, based on OS version
                    WindowCallbackWrapper eventCallback;
                    // The wrapper class follows the API level: below 11, exactly 11, 12 through
                    // 22, and 23 and up. The wrapper replaces the window callback, and
                    // unregisterActivity puts the wrapped one back.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        eventCallback = new WindowCallbackWrapper(getActiveActivity().getPage(), activity);
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
                        eventCallback = new WindowCallbackWrapperApi11(getActiveActivity().getPage(), activity);
                    } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                        eventCallback = new WindowCallbackWrapperApi12(getActiveActivity().getPage(), activity);
                    } else {
                        eventCallback = new WindowCallbackWrapperApi23(getActiveActivity().getPage(), activity);
                    }
                    r.setWindowCallback(eventCallback);
                    activity.getWindow().setCallback(eventCallback);

                    // init global layout callback, based on OS version
                    if (activity.getWindow().getDecorView().getViewTreeObserver().isAlive()) {
                        final LayoutListener listener;
                        // The listener class is chosen by whether the API level is below 16.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            listener = new GlobalLayoutListenerLegacy(getActiveActivity().getPage(), activity);
                        } else {
                            listener = new GlobalLayoutListenerApi16(getActiveActivity().getPage(), activity);
                        }

                        // Kept on the record so unregisterActivity can detach this same instance.
                        r.setLayoutListener(listener);
                        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
                    }
                }

                // Runs for every new registration, including activities whose analytics are
                // switched off.
                readBrightness(activity);
            }
        } catch (Throwable t) {
            TRLogger.e("Registering activity failed", t);
        }
    }

    /**
     * -999 means not read or the read failed. Otherwise it holds the window's screenBrightness
     * times 255: an override of 0.5 gives 127.5, and the platform's "no override" value of -1
     * gives -255.
     */
    private float brightness = -999;

    private void readBrightness(final Activity activity) {
        try {
            this.brightness = activity.getWindow().getAttributes().screenBrightness * 255f;
        } catch (Throwable t) {
            this.brightness = -999;
            TRLogger.innerErrorLog(t);
        }
    }

    /**
     * Undoes registerActivity. The window callback is restored first, even for an activity that
     * was never registered. The stop is then recorded and synced, the listeners are removed, the
     * active activity is cleared if it is this one, and the count is lowered; reaching zero stops
     * the session.
     */
    void unregisterActivity(final Activity activity) {
        try {
            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }
            if (activity == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to "
                        + "unRegister NormeZo for " + activity.getClass().getName());
                return;
            }

            // restore the activity's original window callback
            try {
                // When the current callback is a WindowCallbackWrapper, the callback it wrapped is
                // put back, or the activity itself if that was null. Any other callback is
                // replaced by the activity, since Activity implements Window.Callback.
                if (activity.getWindow().getCallback() instanceof WindowCallbackWrapper) {
                    final WindowCallbackWrapper oldCallback = (WindowCallbackWrapper) activity.getWindow().getCallback();
                    activity.getWindow().setCallback(oldCallback.getWrappedCallback());
                    if (activity.getWindow().getCallback() == null) {
                        activity.getWindow().setCallback(activity);
                    }
                } else {
                    activity.getWindow().setCallback(activity);
                }
            } catch (Throwable t) {
                activity.getWindow().setCallback(activity);
                TRLogger.innerErrorLog(t);
            }


            String activityId = SdkUtils.describeObject(activity);
            ActivityRecord r = this.registrations.get(activityId);

            // An unknown activity is only logged; the count is not lowered, so an extra unregister
            // call cannot end another activity's session.
            if (r == null) {
                TRLogger.e("You didn't register " + activity.getClass().getName() + ". " + "Please do it at onStart method, before calling unregister");
            } else {
                if (getConfiguration().isLoggingEnabled()) {
                    TRLogger.publicLog("[UNREGISTER ACTIVITY] - " + activity.getClass().getName());
                }
                boolean analyticsAllowed = isAnalyticsAllowed(activity);
                // The stop time is recorded whatever the annotation says, but state 9 is only
                // synced when analytics are allowed.
                r.onStop(SdkUtils.currentTimeMillis(), activity.getResources().getConfiguration().orientation);
                if (analyticsAllowed) {
                    sync(new ActivityStateSyncable(r, (byte) 9));

                    // detach the global layout listener
                    ActivityRecord.Resettable layoutListener = r.getLayoutListener();
                    // The layout listener is only detached when the observer is still alive, which
                    // matches the check at install time.
                    if ((layoutListener != null) && activity.getWindow().getDecorView().getViewTreeObserver().isAlive()) {
                        ((LayoutListener) layoutListener).detach(activity.getWindow().getDecorView().getViewTreeObserver());
                    }
                    // Listeners were only installed when analytics were allowed, so they are only
                    // cleared in that case too.
                    r.clearListeners();
                }
                // Rebuilt from the stored start time and id and compared with the active
                // reference. Only an equal reference clears the active activity, so stopping an
                // older activity does not clear a newer one that registered since.
                WeakTargetRef<Activity> ref = new WeakTargetRef<Activity>(activity, true, r.getStartTime(), activityId);
                if ((getActiveActivity() != null) && getActiveActivity().equals(ref)) {
                    setActiveActivity(null);
                }
                // TaskScheduler is given the time the record measured while it ran.
                TaskScheduler.getInstance().activityStopped(ref, r.getDuration());
                this.registrations.remove(activityId);

                this.activeCount = this.activeCount - 1;

                // Reaching zero stops the session; the reset to 0 keeps the count from going
                // negative.
                if (this.activeCount <= 0) {
                    stopSession();
                    this.activeCount = 0;
                }
            }
        } catch (Throwable t) {
            TRLogger.e("Unregister activity failed", t);
        }
    }

    /**
     * Unlike activities, a fragment can be registered again: an existing record is reused, onStart
     * runs again and a fresh start state is synced each time. The parent activity does not have to
     * be registered here, and fragments never change activeCount, so they do not start a session.
     */
    void registerFragment(final NormeZoFragment fragment, final Activity parent) {
        try {
            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }
            if (parent == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }
            if (fragment == null) {
                TRLogger.e("NormeZo - Please use not null NormeZoFragment");
                return;
            }
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to "
                        + "register NormeZo for " + fragment.getClass().getName());
                return;
            }

            final long created = SdkUtils.currentTimeMillis();
            // The reference carries both the fragment's id and its parent's id; the record is
            // keyed by the reference's id.
            WeakTargetRef<NormeZoFragment> fragmentRef = new WeakTargetRef<NormeZoFragment>(fragment, true, created, SdkUtils
                    .describeObject(fragment), SdkUtils.describeObject(parent));
            setActiveFragment(fragmentRef);
            ActivityRecord r = this.registrations.get(fragmentRef.getId());
            if (r == null) {
                r = new ActivityRecord(fragmentRef.getPage(), (byte) 2, fragmentRef.getId());
                this.registrations.put(fragmentRef.getId(), r);
            }
            // The parent's orientation is recorded, and fragment records are always reported.
            r.onStart(created, parent.getResources().getConfiguration().orientation, true);
            // The caller info names the parent activity's class for this record.
            r.setCallerInfo(new CallerInfo(parent.getClass()));
            sync(new ActivityStateSyncable(r, (byte) 8));
            TaskScheduler.getInstance().setFragment(fragmentRef);
        } catch (Throwable t) {
            TRLogger.e("Registering fragment failed", t);
        }
    }

    /**
     * Needs the parent activity to still be registered; otherwise it logs and returns, and the
     * fragment's record stays in the map.
     */
    void unregisterFragment(final NormeZoFragment fragment, final Activity parent) {
        try {
            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }
            if (fragment == null) {
                TRLogger.e("NormeZo - Please use not null NormeZoFragment");
                return;
            }
            if (parent == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to "
                        + "unRegister NormeZo for " + fragment.getClass().getName());
                return;
            }
            String parentKey = SdkUtils.describeObject(parent);
            if (this.registrations.get(parentKey) == null) {
                TRLogger.e("Please register the activity with NormeZo before unregistering it's fragment of type " + fragment.getClass().getName());
                return;
            }

            // Looked up by describeObject of the fragment, then removed from the map after its
            // stop is synced.
            String fragmentId = SdkUtils.describeObject(fragment);
            ActivityRecord r = this.registrations.get(fragmentId);
            if (r == null) {
                TRLogger.e("You didn't register " + fragment.getClass().getName() + ". " + "Please do it at onStart method, before calling unregister");
            } else {
                r.onStop(SdkUtils.currentTimeMillis(), parent.getResources().getConfiguration().orientation);
                sync(new ActivityStateSyncable(r, (byte) 9));
                // Built with the parent id as in registerFragment, so it can equal the active
                // fragment reference, which is cleared only on a match.
                final WeakTargetRef<NormeZoFragment> ref = new WeakTargetRef<NormeZoFragment>(fragment, true, r
                        .getStartTime(), fragmentId, SdkUtils.describeObject(parent));

                if ((getActiveFragment() != null) && getActiveFragment().equals(ref)) {
                    setActiveFragment(null);
                }
                TaskScheduler.getInstance().fragmentStopped(ref, r.getDuration());
                this.registrations.remove(fragmentId);
            }
        } catch (Throwable t) {
            TRLogger.e("Unregister fragment failed", t);
        }
    }

    void reportEventResult(final NormeZoEventTypes eventType, final NormeZoEventResult result) {
        // Forwards with NONE as the sub-result.
        reportEventResult(eventType, result, NormeZoEventSubResult.NONE);
    }

    /**
     * The arguments are checked on the caller's thread and the work runs on ioExecutor. Before
     * init the executor is null, so the submit throws and the outer catch logs it.
     */
    void reportEventResult(final NormeZoEventTypes eventType, final NormeZoEventResult result, final NormeZoEventSubResult subResult) {
        try {
            if (eventType == null) {
                TRLogger.e("Please use not null NormeZoEventTypes", null);
                return;
            }
            if (result == null) {
                TRLogger.e("Please use not null NormeZoEventResult", null);
                return;
            }

            this.ioExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only when ActivityEvent.handleResult returns true is TaskScheduler told
                        // and an immediate report of type 3 sent.
                        if (ActivityEvent.handleResult(eventType, result, subResult)) {
                            TaskScheduler.getInstance().onEventFinished(eventType, result);
                            // The tracked report future is cancelled and replaced, so only the
                            // newest report task is tracked.
                            cancelPendingTask(true);
                            setReportFuture(scheduler.submit(new ReportSenderTask((byte) 3, contextRef)));
                        }
                    } catch (Throwable t) {
                        TRLogger.innerErrorLog(t);
                    }
                }
            });
        } catch (Throwable t) {
            TRLogger.e("Report Event Result failed with error:", t);
        }
    }

    /**
     * The event is tagged with the active activity's page name, or "NA" when there is no active
     * activity or the lookup throws.
     */
    void reportCustomEvent(final NormeZoCustomEventType type) {
        String activityPage = "NA";
        try {
            if (getActiveActivity() != null) {
                activityPage = getActiveActivity().getPage().getName();
            }
        } catch (Throwable ignore) {
            //no need to do anything here
        }

        reportCustomEventName(type, activityPage);
    }

    /**
     * Tags the event with the given activity's class name rather than a page name.
     */
    void reportCustomEvent(final NormeZoCustomEventType type, final Activity activity) {

        try {
            if (activity == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }

            reportCustomEventName(type, activity.getClass().getName());
        } catch (Throwable t) {
            TRLogger.e("Report Custom Event failed with error:", t);
        }
    }

    /**
     * Checks initialized before initFailed, then uses the enum constant's name as the event name.
     */
    private void reportCustomEventName(final NormeZoCustomEventType type, final String activityPage) {
        try {
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
                return;
            }

            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }

            if (type == null) {
                TRLogger.e("NormeZo - Please use not null NormeZoCustomEventType");
                return;
            }
            sync(new CustomEventSyncable(new CallerInfo(activityPage), SdkUtils.currentTimeMillis(), type.name()));
        } catch (Throwable t) {
            TRLogger.e("Report Custom Event failed with error:", t);
        }
    }

    /**
     * Uses the active activity's page name, or "NA", just as reportCustomEvent does.
     */
    void reportCustomEventResult(final String name, final NormeZoCustomEventResult result) {
        String activityPage = "NA";
        try {
            if (getActiveActivity() != null) {
                activityPage = getActiveActivity().getPage().getName();
            }
        } catch (Throwable ignore) {
            //no need to do anything here
        }

        reportCustomEventResult(name, result, activityPage);
    }

    void reportCustomEventResult(final String name, final NormeZoCustomEventResult result, final Activity activity) {
        try {
            if (activity == null) {
                TRLogger.e("NormeZo - Please use not null Activity");
                return;
            }

            reportCustomEventResult(name, result, activity.getClass().getName());
        } catch (Throwable t) {
            TRLogger.e("Report Custom Event failed with error:", t);
        }
    }

    /**
     * Checks run in order: init, init failure, name, result; the first failure logs and returns
     * without syncing.
     */
    private void reportCustomEventResult(final String name, final NormeZoCustomEventResult result, final String activityPage) {
        try {
            if (!this.initialized) {
                TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
                return;
            }

            if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }

            // TextUtils.isEmpty rejects both null and "", but a name made only of spaces passes.
            if (TextUtils.isEmpty(name)) {
                TRLogger.e("NormeZo - Please use not null custom event name");
                return;
            }

            if (result == null) {
                TRLogger.e("NormeZo - Please use not null NormeZoCustomEventResult");
                return;
            }
            sync(new CustomEventSyncable(
                    new CallerInfo(activityPage), SdkUtils.currentTimeMillis(), name, result));
        } catch (Throwable t) {
            TRLogger.e("Report Custom Event failed with error:", t);
        }
    }

    /**
     * syncer only exists after init. reportError checks it for null; the other callers rely on
     * their own init checks.
     */
    void sync(Syncable s) {
        this.syncer.enqueue(s);
    }

    /**
     * Returns null before init, when the device ids do not exist yet, or when DeviceIds has no
     * key. The smart share methods take a null key to mean no session.
     */
    String getSessionKey() {
        String sessionKey = null;
        if (getDeviceIds() == null) {
            // The new Throwable only supplies a stack trace for the error log.
            TRLogger.innerErrorLog(new Throwable());
        } else {
            sessionKey = getDeviceIds().getSessionKey();
        }
        return sessionKey;
    }

    /**
     * Acts only while no activity is counted, so it runs once per session. It clears the stop flag
     * and reactivates the syncer, cancels a final report and teardown from a recent stop that have
     * not run yet, and then queues the device-id and report work on ioExecutor in a fixed order.
     */
    private void startSession() {
        if (this.activeCount <= 0) {
            // a stop from an earlier session's dispatch does not carry over
            setStopped(false);
            this.syncer.setActive(true);
            // Cancels the 15-second final report from stopSession if it is still pending, so
            // coming back quickly does not send it.
            cancelPendingTask(true);
            cancelTimeout();
            // Drops the cancelled tasks from both executors' queues.
            purgeExecutors();
            // Read on the calling thread before onSessionStart is queued, so it reflects the state
            // before this start.
            final boolean newSession = getDeviceIds().isNewSession();

            this.ioExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    getDeviceIds().onSessionStart();
                    if (newSession) {
                        // Only a new session is passed to AdTracker, after onSessionStart has
                        // updated the device ids.
                        AdTracker.track(getDeviceIds());
                    }
                }
            });

            // The poll starts for a new session, or for a resumed one whose TaskScheduler is not
            // ready, for example after the ten-minute teardown has run.
            if (newSession || !TaskScheduler.getInstance().isReady()) {
                this.ioExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        startPeriodicReport();
                    }
                });
            }

            // A resumed session with needsSync set reloads the cached rules for the current locale
            // on the calling thread, without a network request.
            if (!newSession && this.needsSync) {
                setNeedsSync(false);
                String locale = this.contextRef.get().getResources().getConfiguration().locale.toString();
                TaskScheduler.getInstance().loadCachedRules(locale, getSessionKey());
            }
            if (newSession) {
                this.ioExecutor.submit(new Runnable() {

                    @Override
                    public void run() {
                        // Queued on ioExecutor, so the type 2 report is submitted after
                        // onSessionStart and the poll scheduling queued above.
                        setReportFuture(scheduler.submit(new ReportSenderTask((byte) 2,
                                contextRef)));
                    }
                });
                // A new session starts the poll, which fetches fresh rules, so a pending needsSync
                // is dropped.
                setNeedsSync(false);
            }
        }
    }

    /**
     * Schedules the rules poll on the scheduler with no initial delay and a 30 000 ms period, and
     * stores its future under pollLock. Each tick gives up when interrupted, cancels the poll when
     * polling is disabled or the context is gone, and only calls loadRules when the network is
     * connected; otherwise it waits for the next tick.
     */
    final void startPeriodicReport() {
        synchronized (this.pollLock) {
            setPollFuture(this.scheduler.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    try {
                        // cancelPoll cancels with interruption, so an interrupted tick does
                        // nothing.
                        if (!Thread.currentThread().isInterrupted()) {
                            if (getInstance().getDeviceIds().isPollingDisabled()) {
                                cancelPoll();
                            } else {
                                if (contextRef.get() == null) {
                                    cancelPoll();
                                } else {
                                    // With no connection nothing happens, not even a cache load;
                                    // the next tick 30 seconds later tries again.
                                    if (NetworkUtils.isNetworkConnected(contextRef.get())) {
                                        loadRules();
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        TRLogger.innerErrorLog(t);
                        // An unexpected error ends polling for the rest of this session.
                        cancelPoll();
                    }
                }

                // Sends one rules request. A successful response, with or without content, sets
                // the ad flag and cancels the poll. A failed or null response falls back to the
                // local cache, and the poll keeps running unless that cache is complete.
                private void loadRules() {
                    HttpRequestSender sender = null;
                    try {
                        // -1 when no token has been stored yet.
                        long token = getUserToken();
                        String locale = contextRef.get().getResources().getConfiguration().locale.toString();
                        AppUserRulesRequest request = new AppUserRulesRequest(token, getUserId(), contextRef.get(), locale, getDeviceIds());
                        // Checked between building the request and sending it, so a cancel issued
                        // in the meantime skips the network call.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        if (getConfiguration().isLoggingEnabled()) {
                            TRLogger.publicLog("[LOAD RULES FROM SERVER]");
                        }

                        sender = new HttpRequestSender();
                        HttpResponse response = sender.send(request);
                        if (!Thread.currentThread().isInterrupted()) {
                            // A successful empty response still sets the ad flag and cancels the
                            // poll, but keeps the current configuration.
                            if ((response != null) && response.isSuccessful()) {
                                if (response.hasContent()) {
                                    JSONObject json = response.getJson();
                                    if (TRLogger.enabled()) {
                                        TRLogger.d(json != null ? json.toString() : null);
                                    }

                                    setDeviceAdFlag(true);

                                    if (json != null) {
                                        // Only a non-zero token that differs from the stored one
                                        // is saved. With -1 stored, a server value of 0 is ignored
                                        // and 42 is saved.
                                        if (!json.isNull("token")) {
                                            long newToken = json.getLong("token");
                                            if ((newToken != 0) && (newToken != token)) {
                                                saveUserToken(newToken);
                                            }
                                        }

                                        // A missing "D" turns feedback monitoring off; otherwise
                                        // SdkUtils.isIntOne decides from its value.
                                        if (!json.isNull("D")) {
                                            getConfiguration().setMonitorUserFeedback(SdkUtils.isIntOne(json.optInt("D")));
                                        } else {
                                            getConfiguration().setMonitorUserFeedback(false);
                                        }

                                        // A missing "F" gives the default mask. A value present
                                        // but not readable as an int gives the fallback mask
                                        // instead.
                                        if (json.isNull("F")) {
                                            getConfiguration().setAnalyticsReportToSendMask(AnalyticsReport.AnalyticsReportType.getDefaultMask());
                                        } else {
                                            getConfiguration().setAnalyticsReportToSendMask(
                                                    json.optInt("F",
                                                            AnalyticsReport.AnalyticsReportType.getFallbackMask()));
                                        }
                                        // "E" and "G" are only applied when present, so a missing
                                        // key keeps the previous value.
                                        if (!json.isNull("E")) {
                                            getConfiguration().setRemoteSupportEmail(json.optString("E"));
                                        }
                                        if (!json.isNull("G")) {
                                            getConfiguration().setShareAppUrl(json.optString("G"));
                                        }
                                        // A "J" value that cannot be read as an int counts as 1.
                                        if (!json.isNull("J")) {
                                            int param = json.optInt("J", 1);
                                            getConfiguration().setUseLogoWatermark(SdkUtils.isIntOne(param));
                                        }

                                        // Runs before the configurations are stored; the probe
                                        // itself is only queued here.
                                        scheduleProbe(json);
                                        // optJSONObject returns null when "K" is missing or not an
                                        // object, and that null is passed on as the smart share
                                        // configuration.
                                        getConfiguration().setSmartShareConfiguration(json.optJSONObject("K"));
                                        // Page configurations and campaigns are stored before
                                        // saveRules() starts the TaskScheduler with the new rules.
                                        savePageConfigs(locale, json);
                                        // When campaigns are stored, the rules after them are
                                        // saved last.
                                        saveCampaigns(locale, json);
                                        saveRules(locale, json);
                                    }
                                } else {
                                    setDeviceAdFlag(true);
                                }

                                if (getConfiguration().isLoggingEnabled()) {
                                    TRLogger.publicLog("[RULES LOADED SUCCESSFULLY]");
                                }
                                // Cancelled from inside its own tick; nothing after this point
                                // reads the interrupt flag.
                                cancelPoll();
                            } else {
                                // fall back to the locally cached rules
                                loadCachedRules(locale);
                                // Slot 5 holds a cached smart share configuration, applied only
                                // when it was cached for the same locale.
                                RuleStore cachedSmartShare = RuleStore.load((byte) 5);
                                if (cachedSmartShare != null && cachedSmartShare.isForLocale(locale)) {
                                    getConfiguration().setSmartShareConfiguration(new JSONObject(cachedSmartShare.getContent()));
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure, including malformed JSON, cancels the poll, so no further
                        // request is made until a new poll is started.
                        TRLogger.innerErrorLog(t);
                        cancelPoll();
                    } finally {
                        if (sender != null) {
                            // The sender is closed in every outcome once it was created.
                            sender.close();
                        }
                    }
                }

                private void scheduleProbe(final JSONObject json) {
                    // only when enabled by the server configuration
                    if (json.isNull("N")
                            || !SdkUtils.isIntOne(json.optInt("N"))) {
                        return;
                    }

                    // cancel any scheduled measurement before requesting a new one
                    cancelProbeFuture();

                    // schedule the measurement
                    if (MeasurementRecord.isMonitoringEnabled()) {
                        // Submitted to the same single-thread scheduler from inside a poll tick,
                        // so the measurement only runs after the current tick finishes.
                        setProbeFuture(scheduler.submit(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // re-check if SDK monitoring is active before taking measurements
                                    if (!Thread.currentThread().isInterrupted() && MeasurementRecord.isMonitoringEnabled()) {
                                        // Reads its settings from the same response JSON that the
                                        // poll received.
                                        HostLatencyChecker c = new HostLatencyChecker();
                                        boolean success = c.parseConfig(json);

                                        if (success && !Thread.currentThread().isInterrupted()) {
                                            MeasurementRecord r = c.measure();
                                            if (r != null) {
                                                r.save();
                                            }

                                            // After a measurement, the pending report is replaced
                                            // by an immediate type 3 report.
                                            cancelPendingTask(true);
                                            setReportFuture(scheduler.submit(new ReportSenderTask((byte) 3,
                                                    contextRef)));
                                        }

                                    }
                                } catch (Throwable t) {
                                    TRLogger.innerErrorLog(t);
                                }
                            }
                        }));
                    }
                }

                // A missing or empty "rules" removes the cached rules and bids (slots 1 and 3) and
                // does not start TaskScheduler. Otherwise the bids from "B" are cached or removed,
                // TaskScheduler starts with the rules, bids, active activity and fragment, and the
                // rules are cached in slot 1. A missing "B" passes null bids and removes slot 3,
                // so a later offline start finds no complete cache.
                private void saveRules(String locale, JSONObject json) throws JSONException {
                    if (json.isNull("rules")) {
                        RuleStore.remove((byte) 1); // make sure local copy is replaced or removed
                        RuleStore.remove((byte) 3);
                    } else {
                        JSONArray jRules = json.getJSONArray("rules");
                        if (TRLogger.enabled()) {
                            TRLogger.d(jRules == null ? null : jRules.toString());
                        }

                        if (jRules == null || jRules.length() == 0) {
                            // make sure local copy is replaced or removed
                            RuleStore.remove((byte) 1);
                            RuleStore.remove((byte) 3);
                        } else {
                            JSONArray jBids = null;

                            if (json.isNull("B")) {
                                // make sure local copy is replaced or removed
                                RuleStore.remove((byte) 3);
                            } else {
                                jBids = json.getJSONArray("B");
                                if (jBids == null || jBids.length() == 0) {
                                    RuleStore.remove((byte) 3);
                                } else {
                                    RuleStore.save(jBids.toString(), (byte) 3, locale);
                                }
                            }
                            TaskScheduler.getInstance()
                                    .start(jRules, getActiveActivity(), getActiveFragment(), jBids, getSessionKey());
                            // The rules are cached only after TaskScheduler has started with them.
                            RuleStore.save(jRules.toString(), (byte) 1, locale);
                        }
                    }
                }

                // A missing "A" removes the cached page configurations; an empty array is removed
                // inside applyPageConfigs.
                private void savePageConfigs(String locale, JSONObject json) throws JSONException {
                    if (json.isNull("A")) {
                        RuleStore.remove((byte) 2);
                    } else {
                        applyPageConfigs(json.getJSONArray("A"), locale);
                    }
                }

                // A missing or empty "C" removes the cached campaigns (slot 4) and leaves
                // AdTracker as it is.
                private void saveCampaigns(String locale, JSONObject json) throws JSONException {
                    if (json.isNull("C")) {
                        RuleStore.remove((byte) 4);
                    } else {
                        JSONArray campaigns = json.getJSONArray("C");
                        if (campaigns == null || campaigns.length() == 0) {
                            RuleStore.remove((byte) 4);
                        } else {
                            // New non-empty campaign data resets AdTracker before the cache is
                            // replaced.
                            AdTracker.reset();
                            RuleStore.save(campaigns.toString(), (byte) 4, locale);
                        }
                    }
                }

                // The cache counts only when rules, bids and page configurations (slots 1, 3 and
                // 2) were all cached for this locale. Cached under "en_US" but now running in
                // "fr_FR" is a miss: all four slots, campaigns included, are removed, the ad flag
                // is cleared, and the poll keeps retrying.
                private void loadCachedRules(String locale) throws JSONException {
                    RuleStore rules = RuleStore.load((byte) 1);
                    RuleStore bids = RuleStore.load((byte) 3);
                    RuleStore conf = RuleStore.load((byte) 2);

                    // load the cached rules only if all three are cached for this locale
                    if (rules == null || !rules.isForLocale(locale) || bids == null || !bids.isForLocale(locale) || conf == null || !conf.isForLocale(locale)) {

                        // no cache for specific LOCALE or at least one of the required rules is missing
                        setDeviceAdFlag(false);
                        RuleStore.remove((byte) 1);
                        RuleStore.remove((byte) 3);
                        RuleStore.remove((byte) 2);
                        RuleStore.remove((byte) 4);
                    } else {
                        // On a hit TaskScheduler starts from the cached rules and bids, and the
                        // poll is cancelled just as after a successful request.
                        TaskScheduler.getInstance().start(new JSONArray(rules.getContent()), getActiveActivity(), getActiveFragment(),
                                new JSONArray(bids.getContent()), getSessionKey());
                        setDeviceAdFlag(true);
                        applyPageConfigs(new JSONArray(conf.getContent()), locale);

                        if (getConfiguration().isLoggingEnabled()) {
                            TRLogger.publicLog("[RULES LOADED SUCCESSFULLY]");
                        }
                        cancelPoll();
                    }
                }

                // Each entry needs "A", "id" and "B". An entry missing one is logged and stops the
                // array from being cached. An entry with an unknown type id is logged and skipped
                // without stopping the cache. Three entries where the second lacks "B": the first
                // and third are applied, and the previous slot 2 cache stays as it was.
                private void applyPageConfigs(JSONArray pageConfigs, String locale) {
                    try {
                        if (pageConfigs == null || pageConfigs.length() == 0) {
                            RuleStore.remove((byte) 2);
                        } else {
                            // Global locking
                            synchronized (configLock) {
                                // getConfiguration takes configLock again inside this block; Java
                                // monitors are reentrant, so this does not deadlock.
                                boolean allParsed = true;
                                for (int i = 0; i < pageConfigs.length(); ++i) {
                                    JSONObject jsonConf = pageConfigs.getJSONObject(i);

                                    // "A" holds the event type id
                                    if (jsonConf == null || !jsonConf.has("A") || !jsonConf.has("id") || !jsonConf.has("B")) {
                                        if (jsonConf != null) {
                                            TRLogger.innerErrorLog(jsonConf.toString(), new Throwable());
                                        }
                                        allParsed = false;
                                        continue;
                                    }

                                    int id = jsonConf.getInt("A");
                                    if (!NormeZoEventTypes.isValidType(id)) {
                                        TRLogger.innerErrorLog(jsonConf.toString(), new Throwable());
                                        continue;
                                    }

                                    boolean refreshed = true;
                                    // Only a type that already has a page configuration is
                                    // updated; a type without one still counts as refreshed.
                                    NormeZoPageConf cached = getConfiguration().getUiConfByEventType(
                                            NormeZoEventTypes.getById(id));
                                    if (cached != null) {
                                        refreshed = cached.parseFromJson(jsonConf);
                                    }
                                    allParsed = allParsed & refreshed;
                                }
                                if (allParsed) {
                                    // The array is cached only when every entry parsed, so a
                                    // partly bad response never replaces a good cache.
                                    RuleStore.save(pageConfigs.toString(), (byte) 2, locale);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        TRLogger.innerErrorLog(t);
                    }
                }
            }, 0, 30000L, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Synchronized on the instance together with setReportFuture. It cancels the tracked report,
     * interrupting it when force is true and it is already running, and clears the reference.
     */
    private synchronized void cancelPendingTask(boolean force) {
        if (getReportFuture() != null) {
            try {
                getReportFuture().cancel(force);
                setReportFuture(null);
            } catch (Throwable t) {
                TRLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Cancels the ten-minute teardown with interruption and forgets it.
     */
    private void cancelTimeout() {
        if (getTimeoutFuture() != null) {
            getTimeoutFuture().cancel(true);
            setTimeoutFuture(null);
        }
    }

    /**
     * Runs only when no activities remain. It ends polling and probing, deactivates the syncer,
     * queues the device-id save, schedules a type 1 report after 15 000 ms and, 600 000 ms (ten
     * minutes) later, the teardown of TaskScheduler and the session store. A startSession before
     * then cancels both delayed tasks.
     */
    private void stopSession() {
        if (this.activeCount <= 0) {
            this.sessionActive = false;
            // The poll is cancelled first and then forgotten under pollLock.
            cancelPoll();
            synchronized (this.pollLock) {
                setPollFuture(null);
            }

            cancelProbeFuture();
            // The syncer is paused here, and startSession turns it back on.
            this.syncer.setActive(false);
            // Removes the futures cancelled just above from the executor queues.
            purgeExecutors();
            // On ioExecutor, so it follows a session start still queued there.
            this.ioExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    getDeviceIds().onSessionStop();
                    getDeviceIds().saveSession();
                }
            });
            // send a final report when the session stops
            cancelPendingTask(true);
            setReportFuture(this.scheduler.schedule(new ReportSenderTask((byte) 1,
                    this.contextRef), 15000L, TimeUnit.MILLISECONDS));

            // after a delay, clear the scheduled events and the session store
            setTimeoutFuture(this.ioExecutor.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Thread.interrupted also clears the flag. A cancel from startSession that
                        // arrives while this task is running skips the teardown.
                        if (!Thread.interrupted()) {
                            TaskScheduler.getInstance().shutdownAsync();
                            clearSession();
                            // The reference is cleared so a later cancelTimeout finds nothing left
                            // to cancel.
                            setTimeoutFuture(null);
                        }
                    } catch (Throwable t) {
                        TRLogger.innerErrorLog(t);
                    }
                }
            }, 600000L, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Cancels with interruption but keeps the reference; stopSession clears it afterwards.
     * Cancelling a future that is already cancelled or done has no effect.
     */
    final void cancelPoll() {
        try {
            synchronized (this.pollLock) {
                if (this.pollFuture != null) {
                    this.pollFuture.cancel(true);
                }
            }
        } catch (Throwable t) {
            TRLogger.innerErrorLog(t);
        }
    }

    /**
     * Returns "" when the context is gone. Otherwise the id is read from shared preferences; on
     * first use it is generated by a provider chosen by whether the API level is at least 9, and
     * stored with commit, which writes synchronously.
     */
    String getUserId() {
        String id;
        if (this.contextRef.get() == null) {
            id = "";
        } else {
            SharedPreferences sharedPreferences = this.contextRef.get().getSharedPreferences(
                    "NormeZoSharedPreferences", Context.MODE_PRIVATE);
            id = sharedPreferences.getString("NormeZoUserIdParam", null);
            if (TextUtils.isEmpty(id)) {
                id = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new DeviceUserIdProvider(
                        this.contextRef.get()) : new LegacyUserIdProvider(this.contextRef.get())).getUserId();
                Editor editor = sharedPreferences.edit();
                editor.putString("NormeZoUserIdParam", id);
                editor.commit();
            }
        }
        return id;
    }

    /**
     * When the context is gone the token is not saved, and the next poll sends the old one.
     */
    private void saveUserToken(long token) {
        if (this.contextRef.get() != null) {
            SharedPreferences sharedPreferences = this.contextRef.get().getSharedPreferences(
                    "NormeZoSharedPreferences", Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            editor.putLong("NormeZoUserToken", token);
            editor.commit();
        }
    }

    final long getUserToken() {
        long token = -1;

        if (this.contextRef.get() != null) {
            SharedPreferences sharedPreferences = this.contextRef.get().getSharedPreferences(
                    "NormeZoSharedPreferences", Context.MODE_PRIVATE);
            // -1 means no token has been stored.
            token = sharedPreferences.getLong("NormeZoUserToken", -1);
        }
        return token;
    }

    synchronized String getApiKey() {
        return this.apiKey;
    }

    synchronized String getAuthKey() {
        return this.authKey;
    }

    /**
     * Read inside the synchronized cancelPendingTask.
     */
    private Future<?> getReportFuture() {
        return this.reportFuture;
    }

    private synchronized void setReportFuture(Future<?> future) {
        this.reportFuture = future;
    }

    /**
     * The single report task being tracked. Every new submission first cancels the previous one
     * through cancelPendingTask.
     */
    private Future<?> reportFuture;

    /**
     * Both callers hold pollLock when they call this.
     */
    private void setPollFuture(Future<?> pollFuture) {
        this.pollFuture = pollFuture;
    }

    DeviceIds getDeviceIds() {
        return this.deviceIds;
    }

    private synchronized Future<?> getTimeoutFuture() {
        return this.timeoutFuture;
    }

    private synchronized void setTimeoutFuture(Future<?> timeoutFuture) {
        this.timeoutFuture = timeoutFuture;
    }

    /**
     * Creates the store lazily under dataLock and creates it again after clearSession. If creation
     * throws, the error is logged and null is returned, so callers must handle null.
     */
    SessionStore getSessionStore() {
        SessionStore s = null;
        try {
            synchronized (this.dataLock) {
                if (this.sessionStore == null) {
                    this.sessionStore = new SessionStore(this.getContextRef().get());
                }
                s = this.sessionStore;
            }
        } catch (Throwable t) {
            TRLogger.innerErrorLog(t);
        }
        return s;
    }

    private void setSessionStore(SessionStore sessionStore) {
        this.sessionStore = sessionStore;
    }

    private boolean isRegisterAllowed(Activity activity) {
        return !activity.getClass().isAnnotationPresent(NormeZoAnnotations.NormeZoDontInvokeEventsForListener.class);
    }

    /**
     * The same class-level check for the annotation that turns off analytics collection.
     */
    private boolean isAnalyticsAllowed(Activity activity) {
        return !activity.getClass().isAnnotationPresent(NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener.class);
    }

    WeakReference<Context> getContextRef() {
        return this.contextRef;
    }

    WeakTargetRef<Activity> getActiveActivity() {
        synchronized (this.activityLock) {
            return this.activeActivity;
        }
    }

    private void setActiveActivity(WeakTargetRef<Activity> activeActivity) {
        synchronized (this.activityLock) {
            this.activeActivity = activeActivity;
        }
    }

    WeakTargetRef<NormeZoFragment> getActiveFragment() {
        synchronized (this.activityLock) {
            return this.activeFragment;
        }
    }

    private void setActiveFragment(WeakTargetRef<NormeZoFragment> activeFragment) {
        synchronized (this.activityLock) {
            this.activeFragment = activeFragment;
        }
    }

    /**
     * Before init or after a failed init it only logs and still returns a configuration. The
     * instance is created once, under configLock.
     */
    final NormeZoConfiguration getConfiguration() {
        if (!this.initialized) {
            TRLogger.e("Please call NormeZo.init() method before getting configuration");
        }

        if (this.initFailed) {
            TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
        }

        synchronized (configLock) {
            if (configuration == null) {
                configuration = new NormeZoConfiguration();
            }

        }
        return configuration;

    }

    boolean isSessionActive() {
        return this.sessionActive;
    }

    /**
     * True once init() succeeded, until a dispatch marks the SDK stopped.
     */
    boolean isEnabled() {
        // stopped is reset by every session start, so this can become true again once a new
        // session begins.
        return this.initialized && !this.initFailed && !this.stopped;
    }

    /**
     * Enabled and inside a session, so a pop-up may still be opened.
     */
    boolean isRunning() {
        return isEnabled() && this.sessionActive;
    }

    void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Errors are recorded only once init() has set up the syncer.
     */
    void reportError(ErrorReport report) {
        // Before init there is no syncer, so error reports are dropped instead of throwing.
        if (this.syncer != null) {
            sync(report);
        }
    }

    /**
     * Created on first use with the current context. If the weak reference has been cleared by
     * then, the loader receives null.
     */
    synchronized ImageLoader getImageLoader() {
        if (this.imageLoader == null) {
            this.imageLoader = new ImageLoader(this.contextRef.get());
        }
        return this.imageLoader;
    }

    void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    private void setDeviceAdFlag(final boolean adFlag) {
        // Queued on ioExecutor so it runs after the onSessionStart task that the session start
        // queued earlier. It is called from the scheduler thread.
        this.ioExecutor.submit(new Runnable() {

            @Override
            public void run() {
                getDeviceIds().setAdFlag(adFlag);
            }
        });
    }

    /**
     * Missing fields fall back to the JSON opt defaults. Without "productId" the SKU is "" and
     * without "purchaseTime" the timestamp is 0, and the internal checks reject both.
     */
    void reportPurchase(JSONObject purchaseData, String signature, String signedDataStr) {
        if (purchaseData == null) {
            TRLogger.e("Please use not null purchase data json");
            return;
        }

        reportPurchaseInternal(purchaseData.optString("productId"), signature,
                purchaseData.optLong("purchaseTime"), purchaseData.optInt("purchaseState"), signedDataStr);
    }

    void reportPurchaseInternal(String productSku, String signature, long purchaseTimestamp, int purchaseState,
                                String signedData) {
        // Checks run in order: init failure, init, SKU, timestamp, state; the first failure logs
        // and nothing is synced.
        if (this.initFailed) {
            TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            return;
        }
        if (!this.initialized) {
            TRLogger.e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report in app billing event");
            return;
        }

        // The trim check also rejects a SKU made only of whitespace, such as "  ", which
        // TextUtils.isEmpty lets through.
        if (TextUtils.isEmpty(productSku) || productSku.trim().length() == 0) {
            TRLogger.e("Please use not null/empty product SKU value");
            return;
        }
        if (purchaseTimestamp <= 0) {
            TRLogger.e("Please use valid purchaseTimestamp value");
            return;
        }

        if (!PurchaseSyncable.isValidState(purchaseState)) {
            TRLogger.e("Please use valid purchaseState value");
            return;
        }
        sync(new PurchaseSyncable(SdkUtils.currentTimeMillis(), productSku, signedData, signature,
                purchaseTimestamp, purchaseState));
    }

    /**
     * Builds an explicit intent for the pop-up activity in the host package. The event type id
     * goes into the bundle, and the bundle goes into the extras. A bundle passed in is modified in
     * place, and a null event type throws.
     */
    Intent buildIntent(NormeZoEventTypes eventType, Bundle bundle) {
        Intent i = new Intent();
        i.setClassName(SdkCore.packageName, "com.normezo.view.base.NormeZoActivity");
        // setFlags replaces any flags rather than adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt(NormeZoGeneralCons.INTENT_EVENT_TYPE_PARAM, eventType.getId());
        i.putExtra(NormeZoGeneralCons.INTENT_BUNDLE_PARAM, bundle);
        return i;
    }

    String getVersionString() {
        return "NormeZo - Release version: " + getSdkVersion();
    }

    String getSdkVersion() {
        return "1.0.23";
    }

    /**
     * Cancelled delayed tasks stay queued until their time comes. purge removes them now, and a
     * failure here is only logged.
     */
    private void purgeExecutors() {
        try {
            this.scheduler.purge();
            this.ioExecutor.purge();
        } catch (Exception e) {
            TRLogger.innerErrorLog(e);
        }
    }

    /**
     * The store is closed and dropped under dataLock, and the next getSessionStore call creates a
     * new one.
     */
    final void clearSession() {
        synchronized (this.dataLock) {
            if (this.sessionStore != null) {
                getSessionStore().close();
                setSessionStore(null);
            }
        }
    }

    /**
     * Returns "" when there is no user id or encryption throws.
     */
    String getEncryptedUserId() {
        String encrypted = "";
        try {
            String id = getUserId();
            if (!TextUtils.isEmpty(id)) {
                encrypted = SdkUtils.encrypt(id);
            }
        } catch (Throwable t) {
            TRLogger.innerErrorLog(t);
        }

        return encrypted;
    }

    /**
     * Synchronized on the instance and returns what TaskScheduler collects.
     */
    synchronized List<QueuedEvent> getPendingEvents() {
        return TaskScheduler.getInstance().collectRequests();
    }

    /**
     * Returns the new state's internal id, or null when any check fails, there is no session key
     * or an exception occurs. The state is marked as triggered before the dialog activity starts.
     */
    String showSmartShareDialog(String message, Context originActivity) {
        String internalId = null;
        try {
            if (!this.initialized) {
                TRLogger.e("Failed to initialize smart share dialog, please call NormeZo.init(...) in your Application.onCreate()");
            } else if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else if (originActivity == null) {
                TRLogger.e("Failed to initialize smart share dialog, please make sure that the context is not null");
            } else {
                // Throws if the dialog activity is missing; the catch below logs it and null is
                // returned.
                SdkUtils.ensureActivityDeclared(SdkCore.getInstance().getContextRef(),
                        "com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity");
                String sessionKey = getSessionKey();
                if (sessionKey == null) {
                    TRLogger.e("Failed to initialize smart share dialog, please make sure that you've registered Activities to NormeZo in order to create active session");
                } else {
                    NormeZoSmartShareControlState state = new NormeZoSmartShareControlState(sessionKey, message, originActivity,
                            NormeZoSmartShareControlState.SMART_SHARE_CONTROL_STATE_DIALOG_TYPE);
                    state.markAsTriggeredInDB(originActivity);
                    Intent i = new Intent();
                    i.setClassName(SdkCore.packageName, "com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra(NormeZoGeneralCons.TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM, state);
                    originActivity.startActivity(i);

                    internalId = state.getInternalId();
                }
            }
        } catch (Throwable t) {
            TRLogger.e("Failed to initialize smart share dialog", t);
        }
        return internalId;
    }

    /**
     * Returns a state already marked as triggered and moved to DISPLAYED, or null when a check
     * fails or there is no session key. The view id's resource name is used as the action
     * description.
     */
    NormeZoSmartShareControlState createSmartShareBar(View view, Context originActivity) {
        NormeZoSmartShareControlState state = null;
        try {
            if (!this.initialized) {
                TRLogger.e("Failed to initialize smart share bar, please call NormeZo.init(...) in your Application.onCreate()");
            } else if (this.initFailed) {
                TRLogger.e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else if (view == null) {
                TRLogger.e("Failed to initialize smart share bar, please make sure that the view is not null");
            } else if (originActivity == null) {
                TRLogger.e("Failed to initialize smart share bar, please make sure that the context is not null");
            } else {
                String sessionKey = getSessionKey();
                if (sessionKey == null) {
                    TRLogger.e("Failed to initialize smart share bar, please make sure that you've registered Activities to NormeZo in order to create active session");
                } else {
                    String actionDescription = SdkUtils.getResourceName(view.getId(), originActivity);
                    NormeZoSmartShareControlState created = new NormeZoSmartShareControlState(sessionKey, actionDescription, originActivity,
                            NormeZoSmartShareControlState.SMART_SHARE_CONTROL_STATE_BAR_TYPE);
                    created.markAsTriggeredInDB(originActivity);
                    created.changeState(NormeZoGeneralCons.NormeZoSmartShareState.DISPLAYED);
                    state = created;
                }
            }
        } catch (Throwable t) {
            TRLogger.e("Failed to initialize smart share bar", t);
        }
        return state;
    }

    /**
     * Returns null for a null task or before init, when there is no executor to run it on.
     */
    Future<?> submitTask(Runnable task) {
        if (task == null || this.ioExecutor == null) {
            return null;
        }

        return this.ioExecutor.submit(task);
    }

    /**
     * See the brightness field: -999 means no reading.
     */
    float getBrightness() {
        return this.brightness;
    }

    /**
     * Guarded by probeLock. The reference is cleared so only one probe future is tracked at a
     * time.
     */
    final void cancelProbeFuture() {
        synchronized (this.probeLock) {
            if (this.probeFuture != null) {
                this.probeFuture.cancel(true);
                this.probeFuture = null;
            }
        }
    }

    /**
     * Replaces the reference without cancelling; scheduleProbe calls cancelProbeFuture first.
     */
    private void setProbeFuture(Future<?> probeFuture) {
        synchronized (this.probeLock) {
            this.probeFuture = probeFuture;
        }
    }

}
