/*
 * Schedules rule-driven SDK events. It loads rule and cap definitions from JSON, matches queued
 * lifecycle events against each rule's ordered conditions, and fires at most one rule at a time
 * after that rule's activation delay. Most work runs on one single-thread scheduled executor:
 * start, loadCachedRules, enqueueEvent and onEventFinished submit tasks to it, and applyRules
 * schedules run every 10 seconds on the same thread, where each tick polls one queued event and
 * passes it to dispatchEvent. A fired rule is removed and the event types it caps are flushed as
 * saved QueuedEvent records. eventInProgress then blocks further dispatch and queueing until
 * onEventFinished clears it, while the rule's EventDispatchTask runs later on a separate timer
 * executor.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.RuleCondition.ConditionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance created lazily by getInstance. It is its own Runnable, the periodic tick, and
 * its own Comparator, which orders steps by level.
 */
final class TaskScheduler implements Runnable, Comparator {


    /**
     * Event handed to the scheduler by enqueueEvent and matched against rule conditions;
     * ActivityChange is the kind built here from activity and fragment changes.
     */
    interface TimedEvent<T> {

        byte getType();

        long getTimestamp();

    }

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TaskScheduler instance = null;

    /**
     * Events waiting for the next tick. applyRules replaces it with a fresh queue and shutdown
     * sets it to null, so enqueueEvent checks it for null before offering.
     */
    LinkedBlockingQueue<TimedEvent<?>> eventQueue;

    /**
     * For each owning event type, cap codes mapped to the sets of event types they cap. Code -1 is
     * read only by completeTask; codes 1 to 7 are session or time windows read by
     * checkEventTimers, and completeTask flushes their sets as well.
     */
    private Map<NormeZoEventTypes, SparseArray<Set<NormeZoEventTypes>>> eventRules;

    /**
     * Active rules grouped by the event type they trigger, each list in the order the rules
     * appeared in the JSON. Entries are removed as rules fire or are flushed.
     */
    private ConcurrentMap<NormeZoEventTypes, List<TapRule>> pendingTasks;

    /**
     * Set when a rule fires and cleared only by onEventFinished; while set, run dispatches nothing
     * and enqueueEvent drops new events.
     */
    volatile boolean eventInProgress;

    /**
     * Set only at the end of a successful applyRules; cleared by shutdown and by any failure while
     * loading.
     */
    volatile boolean initialized;

    /**
     * Guard writes to activityRef and fragmentRef; isEligible takes both, activity first.
     */
    private Object activityLock, fragmentLock;

    private WeakTargetRef<Activity> activityRef;

    private WeakTargetRef<NormeZoFragment> fragmentRef;

    /**
     * Session of the current rule set, stamped on every QueuedEvent this class creates and
     * compared in checkEventTimers for code 1.
     */
    private String sessionKey;

    /**
     * Handle of the 10-second tick, kept so shutdown can cancel it and applyRules schedules only
     * one.
     */
    private Future<?> refreshFuture;

    /**
     * executor runs every submitted task and the tick on one thread; timer, recreated in each
     * applyRules, runs the delayed EventDispatchTask of a fired rule.
     */
    private ScheduledExecutorService executor, timer;

    /**
     * Returns the shared scheduler, creating it on the first call; later calls return the same
     * object.
     */
    static TaskScheduler getInstance() {

        if (instance == null)
            instance = new TaskScheduler();

        return instance;
    }


    /**
     * Sets up the two locks and the single-thread executor that every later task is submitted to;
     * the timer is created later by applyRules.
     */
    TaskScheduler() {

        try {

            initialized = false;
            activityLock = new Object();
            fragmentLock = new Object();
            executor = Executors.newSingleThreadScheduledExecutor();

        } catch (Throwable e) {
            TRLogger.innerErrorLog( e);
        }

    }

    /**
     * Loads a fresh rule set. The executor runs tasks one by one in submission order, so the
     * shutdown queued first completes before the new session, activity, fragment and rules are
     * applied. Any exception leaves the scheduler uninitialized.
     */
    void start(final JSONArray rules, final WeakTargetRef<Activity> activity,
               final WeakTargetRef<NormeZoFragment> fragment, final JSONArray caps, final String sessionKey) {

        //Cancels previously enqueued tasks
        shutdownAsync();

        executor.submit(
                new Runnable() {
            public void run() {
                try {
                    // Set first because applyRules passes the key to QueuedEvent.markSent and
                    // every QueuedEvent made afterwards carries it.
                    setSessionKey(sessionKey);
                    // The ActivityChange that updateActivity enqueues is submitted as a new
                    // executor task, so it runs only after this task finishes; by then applyRules
                    // has built eventQueue and set initialized, so the change can be queued.
                    updateActivity(activity);
                    // A null fragment stores nothing, so the fragment stays as shutdown left it,
                    // which is null.
                    if (fragment != null)
                        setFragment(fragment);

                    applyRules(rules, caps);
                } catch (Throwable e) {

                    initialized = false;
                    TRLogger.innerErrorLog( e);
                }
            }
        });
    }

    /**
     * Queues shutdown on the executor so it runs after every task already submitted and before any
     * submitted later.
     */
    void shutdownAsync() {

        executor.submit(
                new Runnable() {
            public void run() {
                shutdown();
            }
        });
    }

    /**
     * Enablement is checked once on the calling thread and again on the executor. The event is
     * queued only if rules are loaded, no rule is in progress and some task remains; otherwise it
     * is dropped, not kept for later.
     */
    void enqueueEvent(final TimedEvent<?> event) {

        if (SdkCore.getInstance().isEnabled())
            executor.submit(
                    new Runnable() {
                public void run() {
                    try {
                          if (initialized && eventQueue!=null && SdkCore.getInstance().isEnabled()) {
                            if (!eventInProgress && hasTasks()) {
                                eventQueue.offer(event);

                            }
                        }
                    } catch (Throwable e) {
                        TRLogger.innerErrorLog( e);
                    }
                }
            });
    }


    /**
     * Stores the activity and, if it changed and is not null, enqueues an ActivityChange of kind
     * 1.
     */
    void setActivity(WeakTargetRef<Activity> activity) {

        updateActivity(activity);
    }

    /**
     * equals decides whether the fragment changed; a repeat call with an equal reference stores
     * nothing and enqueues nothing.
     */
    void setFragment(WeakTargetRef<NormeZoFragment> fragment) {
        if (getFragment() == null || !getFragment().equals(fragment)) {
            storeFragment(fragment);

            if (fragment != null)
                enqueueEvent( new ActivityChange(fragment, (byte) 1));
        }
    }

    /**
     * Does nothing when no activity is stored. Otherwise it clears the stored activity only if it
     * equals the stopped one, yet enqueues a kind-2 change for any non-null stopped activity,
     * carrying the given timestamp.
     */
    void activityStopped(WeakTargetRef<Activity> activity, long timestamp) {
        if (getActivity() != null) {

            if (getActivity().equals(activity)) {
                storeActivity(null);
            }

            if (activity != null)
                enqueueEvent( new ActivityChange(activity, (byte) 2, timestamp));
        }
    }

    /**
     * Same steps as activityStopped, applied to the stored fragment.
     */
    void fragmentStopped(WeakTargetRef<NormeZoFragment> fragment, long timestamp) {
        if (getFragment() != null) {

            if (getFragment().equals(fragment)) {
                storeFragment(null);
            }

            if (fragment != null)
                enqueueEvent( new ActivityChange(fragment, (byte) 2, timestamp));

        }
    }

    /**
     * Only results for which isEventFinishedEventResult is true release the in-progress flag;
     * other results leave dispatch blocked. Nothing changes while the scheduler is uninitialized.
     */
    void onEventFinished(final NormeZoEventTypes type, final NormeZoEventResult result) {
        executor.submit(new Runnable() {
            public void run() {
                try {
                    if (initialized && result.isEventFinishedEventResult())
                    {
                        eventInProgress = false;
                    }

                } catch (Throwable e) {
                    TRLogger.innerErrorLog( e);
                }
            }
        });
    }

    /**
     * Like start, it queues shutdown first. Unlike start, it stores no activity or fragment, so
     * both stay null after that shutdown until they are set again.
     */
    void loadCachedRules(final String locale, final String sessionKey) {

        shutdownAsync();
        executor.submit(new Runnable() {
            public void run() {
                try {
                    setSessionKey(sessionKey);

                    final RuleStore cachedRules = RuleStore.load((byte) 1);
                    final RuleStore cachedCaps  = RuleStore.load((byte) 3);

                    // Both cached payloads must exist and be valid for locale. Otherwise
                    // nothing is applied, and the scheduler stays shut down with initialized
                    // false.
                    if ( (cachedRules != null && cachedRules.isForLocale(locale)) &&
                         (cachedCaps != null && cachedCaps.isForLocale(locale)) ){

                        // A payload that is not a JSON array throws here, and the catch marks the
                        // scheduler uninitialized.
                        final JSONArray mainRules = new JSONArray(cachedRules.getContent());
                        final JSONArray evtRules = new JSONArray(cachedCaps.getContent());

                        applyRules(mainRules, evtRules);
                    }

                } catch (Throwable e) {

                    initialized = false;
                    TRLogger.innerErrorLog( e);
                }
            }
        });
    }

    /**
     * Runs on the executor. Rules are parsed before caps so that checkEventTimers can flush the
     * new pendingTasks against the new caps. With no surviving rules the tick is not scheduled,
     * yet initialized still becomes true.
     */
    private void applyRules(final JSONArray rules, final JSONArray caps) {

        try {
            // A new queue discards any events left from the previous rule set.
            eventQueue = new LinkedBlockingQueue<TimedEvent<?>>();
            eventInProgress = false;

            QueuedEvent.markSent(sessionKey);

            // Load main rules
            parseTasks(rules);

            // Load event rules
            parseRules(caps);

            // Evaluate timers
            checkEventTimers();

            timer = Executors.newSingleThreadScheduledExecutor();

            // getRefreshFuture is null after shutdown, so a reload schedules the tick again. With
            // delay 0, the first run comes as soon as the executor is free, right after this task.
            if (hasTasks() && getRefreshFuture() == null)
                setRefreshFuture(executor.scheduleAtFixedRate(this, 0L, 10000L, TimeUnit.MILLISECONDS));

            initialized = true;

        } catch (Throwable e) {

            initialized = false;
            TRLogger.innerErrorLog( e);
        }
    }

    /**
     * Stores the activity when it differs from the stored one and enqueues a kind-1 change for it;
     * a null argument clears the stored activity without enqueuing.
     */
    private void updateActivity(WeakTargetRef<Activity> activity) {
        if (getActivity() == null || !getActivity().equals(activity)) {
            storeActivity(activity);

            if (activity != null)
                enqueueEvent(new ActivityChange(activity, (byte) 1));
        }
    }

    /**
     * Builds eventRules from cap entries where field C is the owning event type, A is the cap code
     * and B lists the capped types. An invalid type, unknown code or empty B is logged and only
     * that entry is skipped. Example: {C: 5, A: 2, B: [1, 4]}, with valid ids, maps type 5 to code
     * 2 with the set {1, 4}.
     */
    private void parseRules(JSONArray caps) {

        try {
            // With caps given, the existing map is emptied in place; with caps null, a new empty
            // map replaces it and only the defaults below fill it.
            if (caps != null && eventRules != null) {

                eventRules.clear();

            }
            else
                eventRules = new HashMap<NormeZoEventTypes, SparseArray<Set<NormeZoEventTypes>>>();

            if (caps != null && caps.length() > 0) {
                JSONObject item;
                NormeZoEventTypes evt;
                int type;
                JSONArray arrayB;
                Set<NormeZoEventTypes> rules;
                int code;
                boolean isValidRule;

                for (int i = 0; i < caps.length(); i++) {
                    try {

                        item = caps.getJSONObject(i);

                        // optInt returns 0 when C is missing, so such an entry passes only if 0 is
                        // a valid type id.
                        type = item.optInt("C");

                        if (!NormeZoEventTypes.isValidType(type)) {
                            TRLogger.innerErrorLog( item.toString(), new Throwable());
                            continue;
                        }
                        else {
                            evt = NormeZoEventTypes.getById(type);
                        }

                        // A missing A reads as 0, which the switch rejects.
                        code = item.optInt("A");
                        isValidRule = false;

                        switch (code) {

                            case -1:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                isValidRule = true;
                                break;
                        }

                        if (!isValidRule) {
                            TRLogger.innerErrorLog( item.toString(), new Throwable());
                            continue;
                        }

                        arrayB = item.optJSONArray("B");

                        if (arrayB != null && arrayB.length() != 0) {

                            rules = new HashSet<NormeZoEventTypes>(arrayB.length());


                            for (int k = 0; k < arrayB.length(); k++) {

                                type = arrayB.optInt(k);

                                // An invalid id inside B is logged and skipped; the valid ids in
                                // the same list are still kept.
                                if (!NormeZoEventTypes.isValidType(type)) {
                                    TRLogger.innerErrorLog( item.toString(), new Throwable());
                                    continue;
                                }

                                rules.add(NormeZoEventTypes.getById(type));
                            }

                            // A B list with no valid ids adds nothing. A later entry with the same
                            // C and A replaces the earlier set instead of merging with it, since
                            // SparseArray.put overwrites.
                            if (!rules.isEmpty()) {
                                if (!eventRules.containsKey(evt)) {
                                    eventRules.put(evt, new SparseArray<Set<NormeZoEventTypes>>());
                                }

                                eventRules.get(evt).put(code, rules);

                            }

                        } else {
                            TRLogger.innerErrorLog( code + "-" + "[0]", new Throwable());
                        }

                    } catch (Throwable e1) {
                        TRLogger.innerErrorLog( e1);
                    }
                }
            }

            // Events without rules block every event type under rule 3
            for (NormeZoEventTypes type : NormeZoEventTypes.values()) {
                // After this loop every event type has an entry, so containsKey on eventRules is
                // true for any type once parsing has run.
                if (!eventRules.containsKey(type)) {

                    SparseArray<Set<NormeZoEventTypes>> array = new SparseArray<Set<NormeZoEventTypes>>();
                    Set<NormeZoEventTypes> rules = new HashSet<NormeZoEventTypes>();

                    for (NormeZoEventTypes evt : NormeZoEventTypes.values()) {
                        rules.add(evt);
                    }

                    // Code 3 is the 48-hour window in checkEventTimers, and in completeTask this
                    // set flushes every type, the owner included.
                    array.put(3, rules);

                    eventRules.put(type, array);
                }
            }

        } catch (Throwable e) {
            TRLogger.innerErrorLog( e);

        }

    }

    /**
     * Rebuilds pendingTasks from the rule list; an empty or null list leaves pendingTasks as it
     * was. A rule is kept only if RuleFactory builds it, it is active, it has at least one step,
     * every step and parameter is valid and evaluateFilters passes. A bad rule is logged and
     * skipped, but a JSON error on a required field aborts all remaining rules.
     */
    private void parseTasks(JSONArray postList) {
        if (postList != null && postList.length() != 0) {
            try {

                if (pendingTasks == null)
                    pendingTasks = new ConcurrentHashMap<NormeZoEventTypes, List<TapRule>>(0, .75f, 2);
                else
                    pendingTasks.clear();

                List<ConditionFilter> passedFilters = new ArrayList<ConditionFilter>();
                List<ConditionFilter> failedFilters = new ArrayList<ConditionFilter>();
                TapRule rule;
                JSONObject item;
                JSONObject stepObject;
                JSONObject paramJson;
                JSONArray steps, paramArray;
                List<RuleCondition> stepList;
                List<ConditionFilter> condList;
                boolean isValidObject;
                boolean paramsValid;
                List<TapRule> rules;
                RuleCondition step;
                short stepType;
                int level;

                Map<String, StepParam> params;
                for (int i = 0, n = postList.length(); i < n; i++) {

                    item = postList.getJSONObject(i);
                    rule = RuleFactory.createRule(item);

                    if ((rule != null) && rule.isActive()) {
                        isValidObject = false;
                        paramArray = null;
                        params = null;

                        // A rule whose steps are null or missing keeps isValidObject false and is
                        // dropped.
                        if (!item.isNull("steps")) {

                            steps = item.getJSONArray("steps");

                            if (steps != null && steps.length() > 0) {

                                isValidObject = true;

                                stepList = new ArrayList<RuleCondition>(steps.length());
                                condList = new ArrayList<ConditionFilter>();

                                for (int j = 0, sl = steps.length(); j < sl; j++) {
                                    stepObject = steps.getJSONObject(j);

                                    // Loading optional list of parameters

                                    paramsValid = true;
                                    params = null;
                                    // A step without params receives null params, not an empty
                                    // map.
                                    if (!stepObject.isNull("params")) {
                                        paramArray = stepObject.getJSONArray("params");
                                        if (stepObject != null && paramArray.length() > 0) {
                                            params = new HashMap<String, StepParam>(paramArray.length());
                                            for (int k = 0, pl = paramArray.length(); k < pl; k++) {

                                                paramJson = paramArray.getJSONObject(k);

                                                StepParam p = new StepParam( paramJson);

                                                // Sanity checks
                                                paramsValid = p.isValid();

                                                // The first invalid parameter stops reading the rest
                                                // of this step's params.
                                                if (!paramsValid) {

                                                    TRLogger.innerErrorLog( rule.getId() + "-" + paramJson.toString() + "-" + stepObject.toString(), new Throwable());
                                                    break;
                                                } else {

                                                    params.put(p.getKey(), p);
                                                }
                                            }
                                        }
                                    }

                                    // An invalid parameter fails the rule but the remaining steps are still read
                                    if (!paramsValid) {
                                        isValidObject = false;
                                        continue;
                                    }

                                    // Sanity checks
                                    step = null;
                                    // getInt and getLong throw when the field is missing or not
                                    // numeric, which ends parsing for all remaining rules through
                                    // the outer catch.
                                    stepType = (short) stepObject.getInt("stepType");
                                    level = stepObject.getInt( "stepLevel");
                                    long id = stepObject.getLong("id");

                                    // Types 15 and 16 both build StepKindFifteen. Any unlisted
                                    // type leaves step null and fails the rule.
                                    switch (stepType) {
                                        case 1:
                                            step = new StepKindOne(id, stepType, level, params);
                                            break;
                                        case 2:
                                            step = new StepKindTwo(id, stepType, level, params);
                                            break;
                                        case 3:
                                            // Kinds 3, 4 and 20 also receive the rule's event
                                            // type, and kind 21 receives the rule id.
                                            step = new StepKindThree(id, stepType, level, params, rule.getEventType());
                                            break;
                                        case 4:
                                            step = new StepKindFour(id, stepType, level, params, rule.getEventType());
                                            break;
                                        case 5:
                                            step = new StepKindFive(id, stepType, level, params);
                                            break;
                                        case 6:
                                            step = new StepKindSix(id, stepType, level, params);
                                            break;

                                        case 13:
                                            step = new StepKindThirteen(id, stepType, level, params);
                                            break;
                                        case 14:
                                            step = new StepKindFourteen(id, stepType, level, params);
                                            break;
                                        case 15:
                                        case 16:
                                            step = new StepKindFifteen(id, stepType, level, params);
                                            break;
                                         case 9:
                                            step = new StepKindNine(id, stepType, level, params);
                                            break;

                                        case 18:
                                            step = new StepKindEighteen(id, stepType, level, params);
                                            break;

                                        case 19:
                                            step = new StepKindNineteen(id, stepType, level, params);
                                            break;
                                        case 20:
                                            step = new StepKindTwenty(id, stepType, level, params, rule.getEventType());
                                            break;

                                        case 21:
                                            step = new StepKindTwentyOne(id, stepType, level, params, rule.getId());
                                            break;
                                        case 22:
                                            step = new StepKindTwentyTwo(id, stepType, level, params);
                                            break;
                                        default:
                                            break;
                                    }

                                    if ((step == null) || !step.isValid()) {
                                        isValidObject = false;
                                    }

                                    // Stops at the first bad step; isValidObject stays false, so
                                    // the rule is not stored.
                                    if (!isValidObject) {
                                        TRLogger.innerErrorLog( rule.getId() + "-" + stepObject.toString());

                                        break;
                                    }

                                    // Filters are kept apart from the step list
                                    if (step instanceof ConditionFilter)
                                        condList.add((ConditionFilter) step);
                                    else
                                        stepList.add(step);

                                }

                                // Conditions and filters are each sorted by level with compare.
                                // Collections.sort is stable, so steps of equal level keep their
                                // JSON order, and the rule survives only if evaluateFilters
                                // returns true.
                                if (isValidObject) {

                                    // Sorting list of steps by level
                                    Collections.sort(stepList, this);
                                    rule.setConditions(stepList);

                                    Collections.sort(condList, this);
                                    rule.setEventFilters(condList);

                                    // The same passedFilters and failedFilters lists are passed
                                    // for every rule in this pass.
                                    isValidObject = rule.evaluateFilters(passedFilters, failedFilters);


                                }
                            }
                        }

                        if (isValidObject) {

                            // Rules for one event type are appended in list order, which is the
                            // order dispatchEvent tries them in.
                            rules = pendingTasks.get(rule.getEventType());
                            if (rules == null) {
                                rules = new ArrayList<TapRule>();
                                pendingTasks.put(rule.getEventType(), rules);
                            }
                            rules.add(rule);


                        }
                    } else
                        TRLogger.innerErrorLog( item == null ? "" : item.toString(), new Throwable());

                }

            } catch (Throwable e1) {
                TRLogger.innerErrorLog( e1);

            }

        }
    }

    /**
     * Raw Comparator used to sort step lists; it casts both arguments to RuleCondition.
     */
    @Override
    public int compare(Object object1, Object object2) {
        return compareSteps((RuleCondition) object1, (RuleCondition) object2);
    }

    /**
     * Orders null first, then by level ascending. Example: levels 3, null, 1 sort as null, 1, 3.
     */
    public int compareSteps(RuleCondition object1, RuleCondition object2) {

        if (object1 == null && object2 != null)
            return -1;
        else if (object1 != null && object2 == null)
            return 1;
        else if (object1 == null && object2 == null)
            return 0;

        return (object1.getLevel() < object2.getLevel()) ? -1 : (object1.getLevel() > object2.getLevel() ? 1 : 0);
    }

    /**
     * True while at least one event type key is present, even if removeTask has emptied its rule
     * list.
     */
    final boolean hasTasks() {
        return (pendingTasks != null && !pendingTasks.isEmpty());
    }

    /**
     * Saves a kind-2 QueuedEvent for every rule still pending, then empties pendingTasks, so no
     * rule can fire again until the next load.
     */
    private void cancelPending() {

        if (pendingTasks != null) {

            List<QueuedEvent> requests = collectRequests();

            if (requests != null && !requests.isEmpty()) {

                for (QueuedEvent r : requests) {
                    r.save();
                }
            }

            pendingTasks.clear();
        }
    }

    // Builds a request for every pending rule
    synchronized List<QueuedEvent> collectRequests() {

        // Each request carries the session key, the rule id, kind 2 and, for a rule with
        // conditions left, the step id of its next unmatched condition. Returns null when there
        // are no tasks or iteration fails; a failure on one rule skips only that rule.
        try {

            if (hasTasks()) {

                List<QueuedEvent> list = new ArrayList<QueuedEvent>();

                for (NormeZoEventTypes type : pendingTasks.keySet()) {

                    for (TapRule item : pendingTasks.get(type)) {

                        try {

                            if (item.hasConditions()) {
                                list.add( new QueuedEvent(sessionKey, item.getId(), (byte) 2, item.getConditions().get(0).getStepId()));

                            } else
                                list.add(new QueuedEvent(sessionKey, item.getId(), (byte) 2));
                        } catch (Throwable e1) {
                            TRLogger.innerErrorLog( e1);

                        }
                    }
                }
                return list;
            }

        } catch (Throwable e) {
            TRLogger.innerErrorLog( e);

        }

        return null;
    }

    // Saves a request for each rule of the event and drops them
    private void flushTasks(final NormeZoEventTypes event, final byte type) {

        // The kind is 4 when a recent event caps the type and 5 when a fired rule does. The type's
        // entry is removed even if saving fails, so its rules cannot fire again in this load.
        if (pendingTasks != null) {

            try {
                List<TapRule> tasks = pendingTasks.get(event);

                if (tasks != null && tasks.size() > 0) {

                    QueuedEvent request;

                    for (TapRule item : tasks) {
                        request = new QueuedEvent(sessionKey, item.getId(), type);
                        request.save();
                    }
                }

            } catch (Throwable e1) {
                TRLogger.innerErrorLog( e1);

            }

            pendingTasks.remove(event);
        }
    }

    /**
     * Removes the fired rule from its type's list by TapRule equality; the emptied list stays in
     * the map.
     */
    private void removeTask(TapRule rule) {

        if (pendingTasks != null) {
            try {
                List<TapRule> tasks = pendingTasks.get(rule.getEventType());

                if (!SdkUtils.isNullOrEmpty(tasks))
                    tasks.remove(rule);
            } catch (Throwable e) {
                TRLogger.innerErrorLog( e);
            }
        }
    }

    /**
     * Read without the lock; only writes and isEligible hold it.
     */
    private WeakTargetRef<Activity> getActivity() {
        return activityRef;
    }

    private void storeActivity(WeakTargetRef<Activity> activity) {

        synchronized (activityLock) {
            activityRef = activity;
        }
    }

    private WeakTargetRef<NormeZoFragment> getFragment() {
        return fragmentRef;
    }

    private void storeFragment(WeakTargetRef<NormeZoFragment> fragment) {

        synchronized (fragmentLock) {
            fragmentRef = fragment;
        }
    }


    /**
     * Periodic tick that handles at most one queued event every 10 seconds. poll returns null on
     * an empty queue and that null is still passed on, so a rule without conditions can fire with
     * no event. An interrupt from cancel(true) in shutdown ends the tick without logging.
     */
    @Override
    public void run() {

        try {
            if (!Thread.interrupted() && SdkCore.getInstance().isEnabled() && initialized && !eventInProgress && hasTasks()) {

                dispatchEvent(this.eventQueue.poll());
            }


        } catch (Throwable e) {
            if (!(e instanceof InterruptedException)) {
                TRLogger.innerErrorLog( e);
            }
        }
    }

    /**
     * Tries the pending event types in random order and, within a type, the rules in list order,
     * stopping at the first rule whose last condition is consumed. Conditions consumed from rules
     * that do not fire stay removed, so partial progress carries over to later events.
     */
    private void dispatchEvent(TimedEvent<?> event) {
        if (!Thread.interrupted() && SdkCore.getInstance().isEnabled())
        {

            TapRule firedRule = null;
            // Takes a snapshot of the keys and shuffles it, so each call tries the types in a new
            // random order.
            List<NormeZoEventTypes> eventTypes = new ArrayList<NormeZoEventTypes>(pendingTasks.keySet());
            try {
                if (eventTypes.size() > 1)
                    Collections.shuffle(eventTypes);

            } catch (Throwable e) {
                TRLogger.innerErrorLog( e);
            }
            boolean shouldForward;
            boolean done;

            // Walk the shuffled list of event types
            loop:
            for (NormeZoEventTypes type : eventTypes) {
                // Rules of each type
                for (TapRule tapRule : pendingTasks.get(type)) {

                    // One event can consume several conditions in a row. For example, if a rule's
                    // conditions at levels 1 and 2 both match event, both are removed in this loop
                    // and the rule fires. If only level 1 matches, level 2 stays first for the next
                    // event. A rule with no conditions fires as soon as it is eligible.
                    done = false;

                    // Consume the rule's conditions while they match this event
                    while (!done) {
                        shouldForward = true;

                        if (tapRule.hasConditions())
                            shouldForward = tapRule.getConditions().get(0).matches(event);
                        if (Thread.interrupted())
                            return;

                        // Eligibility is rechecked for each condition against the current activity
                        // and fragment; an ineligible rule keeps its conditions for a later event.
                        if (shouldForward && SdkCore.getInstance().isEnabled() && isEligible(tapRule)) {

                            if (tapRule.hasConditions())
                                tapRule.getConditions().remove(0);

                            if (!tapRule.hasConditions()) {

                                firedRule = tapRule;

                                done = true;
                            }
                        } else
                            done = true;
                    }
                    // A rule met all its conditions
                    if (firedRule != null)
                        break loop;
                }

                if (firedRule != null)
                    break loop;
            }
            // The rule fires: remove it and cancel the rules it caps
            if (!Thread.interrupted() && firedRule != null && SdkCore.getInstance().isEnabled() && isEligible(firedRule)) {
                // Eligibility is checked once more before firing, since the last condition check
                // may have run against different activity or fragment state.
                try {

                    if (!Thread.interrupted()) {


                          removeTask(firedRule);

                        // completeTask flushes the types this rule caps; when it returns true,
                        // cancelPending also saves and drops every remaining rule.
                        if (completeTask(firedRule))
                            cancelPending();

                            // Set whether or not cancelPending ran, so dispatch stays blocked
                            // until onEventFinished.
                            eventInProgress = true;

                          // The delay is getTimeToActivate in seconds; running on the timer thread
                          // leaves the executor free to take events meanwhile.
                          timer.schedule(new EventDispatchTask(firedRule), firedRule.getTimeToActivate(), TimeUnit.SECONDS);

                    }

                } catch (Throwable e) {
                    TRLogger.innerErrorLog( e);
                }
            }
        }
    }

    /**
     * Holds both locks, activity then fragment, so neither stored reference changes during the
     * rule's check.
     */
    private boolean isEligible(TapRule rule) {

        synchronized (activityLock) {
            synchronized (fragmentLock) {
                return rule.isEligible(getActivity(), getFragment());
            }
        }

    }

    // Drops the rules capped by events that finished within their rule's period
    private void checkEventTimers() {

        // Runs once per load, right after parsing. For each stored ActivityEvent with a positive
        // timestamp and a user-visible finished result, it gathers the types capped by that event
        // type's codes that still apply, then flushes them with kind 4. Code -1 is skipped here
        // and acts only when a rule fires.
        if (hasTasks()) {

            final ActivityEvent[] events = ActivityEvent.getAll();

            if (events == null || events.length == 0)
                return;

            Set<NormeZoEventTypes> rules = new HashSet<NormeZoEventTypes>();
            SparseArray<Set<NormeZoEventTypes>> array;

            for (ActivityEvent item : events) {
                if (item.getTimestamp() > 0 && item.getResult().isUserVisibleAndFinishedEventResult() && eventRules != null &&
                        eventRules.containsKey(item.getEventType())) {

                    array = eventRules.get(item.getEventType());

                    for (int i = 0; i < array.size(); i++) {
                        int key = array.keyAt(i);

                        if (key == -1)
                            continue;

                        // Code 1 caps only when the event was stored under the current session
                        // key; a null key on either side never matches.
                        if (key == 1) {
                            // Same session only
                            if (item.getSessionKey() != null && sessionKey != null && item.getSessionKey().equals(sessionKey))
                                rules.addAll(array.valueAt(i));
                            continue;
                        }

                        // Window lengths are in milliseconds: DAY_IN_MILLIS is 24 h, 172800000 is
                        // 48 h, 259200000 is 72 h, WEEK_IN_MILLIS is 7 days, 1209600000 is 14 days
                        // and 2592000000 is 30 days.
                        long millis;
                        switch (key) {

                            case 6:
                                millis = 1209600000L;
                                break;

                            case 2:
                                millis = DateUtils.DAY_IN_MILLIS;
                                break;

                            case 7:
                                millis = 2592000000L;
                                break;

                            case 3:
                                millis = 172800000L;
                                break;

                            case 4:
                                millis = 259200000L;
                                break;

                            case 5:
                                millis = DateUtils.WEEK_IN_MILLIS;
                                break;

                            default:
                                millis = -1L;
                                break;
                        }

                        // Any other code logs an error and caps nothing. An event caps its rules
                        // while now is at most its timestamp plus the window. For example, code 2
                        // on an event finished at time T flushes the listed types until T +
                        // DAY_IN_MILLIS.
                        if (millis == -1L) {
                            TRLogger.innerErrorLog( new Throwable());
                        } else if (millis + item.getTimestamp() >= SdkUtils.currentTimeMillis()) {
                            rules.addAll(array.valueAt(i));
                        }

                    }
                }
            }
            if (!rules.isEmpty()) {
                for (NormeZoEventTypes event : rules) {
                    flushTasks(event, (byte) 4);
                }
            }

        }
    }

    // Flushes the rules capped by the rule's event; true when the event has no cap rules
    private boolean completeTask(TapRule rule) {

        // Example with codes -1 {A} and 2 {B} on event type E: B and every type other than E and A
        // are flushed with kind 5. result stays false because the array is not empty, so only a
        // type with no entry, or an empty map, leads to cancelPending.
        if (eventRules != null && eventRules.size() != 0) {
                if (eventRules.containsKey(rule.getEventType())) {

                SparseArray<Set<NormeZoEventTypes>> array = eventRules.get(rule.getEventType());

                boolean result = (array == null || array.size() == 0);
                Set<NormeZoEventTypes> flushRules = new HashSet<NormeZoEventTypes>();

                for (int i = 0, sl = array.size(); i < sl; i++) {

                    int key = array.keyAt(i);
                    Set<NormeZoEventTypes> tasks = array.valueAt(i);

                    if (key == -1) {

                        for (NormeZoEventTypes type : NormeZoEventTypes.values()) {
                            if (!type.equals(rule.getEventType()) && !tasks.contains(type))
                                flushRules.add(type);
                        }

                    } else {
                        flushRules.addAll(tasks);
                    }
                }
                if (!flushRules.isEmpty()) {
                    for (NormeZoEventTypes event : flushRules) {
                        flushTasks(event, (byte) 5);
                    }
                }
                return result;
            }
        }
        return true;
    }

    /**
     * Both accessors lock the scheduler itself, the same monitor collectRequests uses.
     */
    private synchronized Future<?> getRefreshFuture() {
        return refreshFuture;
    }

    private synchronized void setRefreshFuture(Future<?> future) {
        this.refreshFuture = future;
    }

    /**
     * Clears state in a fixed order: initialized first so queued tasks stop acting, then the tick
     * is cancelled with interruption, queued events are dropped and the timer is stopped along
     * with any pending EventDispatchTask. cancelPending then saves the remaining rules while
     * sessionKey is still set, which is why setSessionKey(null) comes last.
     */
    final void shutdown() {

        try {


            initialized = false;

            if (getRefreshFuture() != null) {
                getRefreshFuture().cancel(true);
                setRefreshFuture(null);
            }

            if (eventQueue != null) {
                eventQueue.clear();
                eventQueue = null;
            }


            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }


            storeActivity(null);

            storeFragment(null);

            cancelPending();

            if (eventRules != null)
                eventRules.clear();


            setSessionKey(null);

        } catch (Throwable e) {
            TRLogger.innerErrorLog( e);
        }
    }

    void setSessionKey(String key) {
        this.sessionKey = key;
    }

    /**
     * True only between a successful applyRules and the next shutdown or load failure.
     */
    boolean isReady() {
        return initialized;
    }
}
