package com.privera.libhhganalytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import analytics.gateway.client.ApiClient;
import analytics.gateway.client.model.ApiResponse;
import analytics.gateway.client.model.Event;
import analytics.gateway.client.model.EventLedger;
import vendor.net.http.error.NetworkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages caching and dispatch of events to the Helios API Gateway.
 */
class EventCache extends Thread implements Handler.Callback {
    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Constants
    ////////////////

    private static final int IPC_MESSAGE_PROCESS_EVENT = 1;
    private static final int IPC_MESSAGE_FLUSH_CACHE = 2;

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Inner Helper Classes
    //////////////////////////

    /** User data kept separately so it can be serialized/deserialized with Gson. */
    private static class UserData {
        @SerializedName("iPendingEventsTotal")
        private int pendingEventsTotal = 0;

        @SerializedName("iPendingEventsDistinct")
        private int pendingEventsDistinct = 0;

        @SerializedName("iPendingEventsFailed")
        private int pendingEventsFailed = 0;

        @SerializedName("iFailedEventRetries")
        private int failedEventRetries = -1;

        @SerializedName("iLastEvent")
        private BigDecimal lastEvent = null;

        @SerializedName("iDaysUsed")
        private int daysUsed = 0;

        @SerializedName("iPercentUsedPerDay")
        private int percentUsedPerDay = 0;

        @SerializedName("iUsedPerDayCounter")
        private int usedPerDayCounter = 0;

        @SerializedName("iLastDayUsed")
        private BigDecimal lastDayUsed = null;

        @SerializedName("iErrorUnknown")
        private int errorUnknown = 0;

        @SerializedName("iErrorNullResponse")
        private int errorNullResponse = 0;

        @SerializedName("iErrorInvalidResponseCount")
        private int errorInvalidResponseCount = 0;

        @SerializedName("iErrorHttpFailedConnected")
        private int errorHttpFailedConnected = 0;

        @SerializedName("iWarningHttpFailed")
        private int warningHttpFailed = 0;

        @SerializedName("iErrorTransactionFailure")
        private int errorTransactionFailure = 0;

        @SerializedName("iTransactionSuccessCount")
        private int transactionSuccessCount = 0;

        @SerializedName("iErrorSingleRecordFailure")
        private int errorSingleRecordFailure = 0;

        @SerializedName("iRecordSuccessCount")
        private int recordSuccessCount = 0;

        @SerializedName("iRecordsDropped")
        private int recordsDropped = 0;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Static Class Variables
    ///////////////////////

    /**
     * Logger to send logging messages to.
     */
    private static final Logger logger = Logger.getLogger(EventCache.class.getName());

    /**
     * Base filename used to store and load cached events.
     */
    private static String cacheFileName = "HeliosEventCache.json";

    /**
     * Base filename used to store and load cached user data.
     */
    private static String userDataFileName = "HeliosCacheUserData.json";

    private static UserData userData;

    private static boolean contextSet = false;

    /**
     * Gson instance used to serialize objects.
     */
    private static Gson gson;

    private static ApiClient apiClient = null;

    private static String applicationId = "";

    private static volatile Handler handler = null;

    // DATA //
    private static volatile boolean initialized;
    private static EventLedger pendingLedger = null;
    private static int pendingEventCount;
    private static boolean pollingEnded;

    // THRESHOLDS //
    private static int flushThreshold = 30;
    private static int maxCacheSize = 80;
    private static boolean diskAccessEnabled = true;

    private static EventCache instance = null;

    /** Holds the application context assigned to this analytics cache. */
    private ContextHolder contextHolder = null;

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Public Static Methods
    ///////////////////////////

    static void setApiClient(final ApiClient apiClient) {
        logger.log(Level.INFO, "Setting Helios API Gateway send client: " + System.identityHashCode(apiClient));
        EventCache.apiClient = apiClient;
    }

    static void setContext(Context context) {
        logger.log(Level.INFO, "Setting application context.");
        //Need to hold the context temporarily in order to create the instance properly.
        if (1 == createInstance(context)) {
            //instance was previously created, over-write the context.
            EventCache.instance.contextHolder.setContext(context);
        }

        EventCache.contextSet = true;
    }

    static void applyConfig(final int[] intConfigs) {
        if (null != intConfigs) {
            if (1 <= intConfigs.length) {
                // A value of -1 in any slot keeps the current setting. Indexes 1, 3 and 4 are not
                // read.
                if (-1 != intConfigs[0]) {
                    EventCache.flushThreshold = intConfigs[0];
                }
            }
            if (3 <= intConfigs.length) {
                if (-1 != intConfigs[2]) {
                    EventCache.maxCacheSize = intConfigs[2];
                }
            }
            if (6 <= intConfigs.length) {
                if (-1 != intConfigs[5]) {
                    // Any non-zero value enables disk access.
                    EventCache.diskAccessEnabled = (0 != intConfigs[5]);
                    if (!EventCache.diskAccessEnabled) {
                        logger.log(Level.SEVERE, "Warning: Event Cache Disk Access Disabled!");
                    }
                }
            }
        }
    }

    static void setApplicationId(String applicationId) {
        logger.log(Level.INFO, "Setting application ID: " + applicationId);
        EventCache.applicationId = applicationId;
    }

    /**
     * Initializes the event cache and starts its polling thread.
     *
     * @return 0 on success or non-zero on failure.
     */
    static int initialize() {
        if (EventCache.initialized) {
            return 0;
        }

        // Without an instance, createInstance() falls back to the library's application context.
        createInstance(null);
        Context context = instance.contextHolder.getContext();
        if (null == context) {
            if (contextSet) {
                logger.log(Level.SEVERE, "Error: initialize() has no context.");
            } else {
                logger.log(Level.INFO, "Warning: initialize() has no context.");
            }
            // Returning here leaves initialized false, so a later call tries again.
            return -1;
        }

        //Set up the object used to serialize and deserialize events.
        gson = new GsonBuilder().create();

        if (EventCache.diskAccessEnabled) {
            StringBuilder sb = new StringBuilder();
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = context.openFileInput(userDataFileName);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String line;
                while (null != (line = br.readLine())) {
                    sb.append(line);
                }
                // An empty file parses to null; the validation below then recreates the user data.
                userData = gson.fromJson(sb.toString(), UserData.class);
            } catch (IOException e) {
                if (e instanceof FileNotFoundException) {
                    //A missing user data file just means none has been written yet.
                    if (0 > createUserData()) {
                        logger.log(Level.SEVERE, "Error in initialize().  Unable to create user data in " + userDataFileName);
                        return -1;
                    }
                } else {
                    logger.log(Level.SEVERE, "Exception in initialize() reading user data from " + userDataFileName);
                    e.printStackTrace();
                    return -1;
                }
            } catch (JsonSyntaxException e) {
                logger.log(Level.SEVERE, "Exception in initialize().  Invalid JSON format: " + sb.toString());
                e.printStackTrace();
                //Error reading the user data file, delete it.
                File file = new File(context.getFilesDir(), userDataFileName);
                // The user data file is deleted, so the next initialize() call starts with fresh
                // user data.
                if (!file.delete()) {
                    logger.log(Level.SEVERE, "Recovery in initialize().  Failed to delete: " + userDataFileName);
                }
                return -1;
            } finally {
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Exception in initialize() closing buffer reader.");
                        e.printStackTrace();
                    }
                }
                if (null != isr) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Exception in initialize() closing stream reader.");
                        e.printStackTrace();
                    }
                }
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Exception in initialize() closing file.");
                        e.printStackTrace();
                    }
                }
            }
        }

        // Fresh user data starts lastEvent and lastDayUsed at 0, because the BigDecimal arithmetic
        // in selectLedgerToFlush() needs both to be non-null.
        if (null == userData || null == userData.lastEvent || null == userData.lastDayUsed) {
            //If any of the above user data tests failed, try once more
            // to create the user data file else exit with an error code.
            if (0 > createUserData()) {
                logger.log(Level.SEVERE, "Error in initialize() validation.  Unable to create user data in " + userDataFileName);
                return -1;
            }
        }

        //Load any events still waiting in the cache file into the pending ledger.
        pendingLedger = readLedgerFromCache();

        if (null == pendingLedger) {
            logger.log(Level.INFO, "Loaded empty initial cache file: " + cacheFileName);
        } else {
            // Events loaded from the cache file are sent with the next flush.
            int nEvents = getEvents(pendingLedger).size();
            if (0 != nEvents) {
                logger.log(Level.SEVERE, "Warning: Initializing " + nEvents + " events from the cache file.");
            }
        }

        int nTries = 3;
        // The thread is started once; each try waits about 50 ms (five waits of about 10 ms each)
        // for it to set initialized, up to three tries.
        while (!EventCache.initialized && 0 < nTries--) {
            if (Thread.State.NEW == instance.getState()) {
                instance.start();
            }
            int nYields = 5;
            Thread.yield();
            while (!EventCache.initialized && 0 < nYields--) {
                waitBriefly();
            }
        }

        if (!EventCache.initialized) {
            logger.log(Level.SEVERE, "Error: EventCache failed to start the thread!");
            return -1;
        } else if (2 != nTries) {
            logger.log(Level.WARNING, "Warning: EventCache thread was slow to start: " + nTries);
        }

        logger.log(Level.INFO, "EventCache initialized from user data: " + userDataFileName);
        return 0;
    }

    /** Enqueue an Event, caching it for flushing. */
    static void enqueueEvent(Event event) {
        // The id is read on the caller's thread, so event and its data must be non-null.
        String eventId = event.getData().getEventId();

        Message msg = Message.obtain();
        msg.obj = event;
        msg.what = IPC_MESSAGE_PROCESS_EVENT;
        // The handler exists only after initialize() has started the thread; calling this earlier
        // fails on a null handler.
        if (!handler.sendMessage(msg)) {
            logger.log(Level.SEVERE, "Error: Failed to send PROCESS_EVENT IPC message.");
        }

        logger.log(Level.INFO, "Added Event to Queue: " + eventId);
    }

    /**
     * Requests a flush of cached events in order to send them immediately.
     */
    static void requestFlush() {
        // Flush requests are queued behind any pending events, so events enqueued before this call
        // are included.
        if (!handler.sendEmptyMessage(IPC_MESSAGE_FLUSH_CACHE)) {
            logger.log(Level.SEVERE, "Error: Failed to send FLUSH_CACHE IPC message.");
        }
        logger.log(Level.INFO, "Added FlushCache Message to Queue.");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Instance Methods
    //////////////////////

    /** Run method to handle the queued events. */
    @Override
    public void run() {
        logger.log(Level.INFO, "Event Cache Polling thread started.");

        // The looper must be prepared before the Handler is created on this thread.
        Looper.prepare();

        Looper.myLooper();
        handler = new Handler(this);

        // This is set only after the handler exists, so once initialize() returns 0,
        // enqueueEvent() and requestFlush() find a non-null handler.
        EventCache.initialized = true;

        //The thread message queue polling starts here and blocks until the looper quits.
        Looper.loop();

        // Looper.loop() returns only when the looper quits, and pollingEnded tells a requested
        // stop from an unexpected one.
        if (pollingEnded) {
            logger.log(Level.INFO, "EventCache thread ended message polling.");
        } else {
            logger.log(Level.SEVERE, "Error: EventCache thread ended message polling prematurely.");
        }
    }

    /**
     * Message handler method
     *
     * @param message Message to process.
     * @return Whether message polling has ended.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case IPC_MESSAGE_PROCESS_EVENT:
                logger.log(Level.INFO, "TID" + Thread.currentThread().getId() + "-EventCache Thread: Handling IPC_MESSAGE_PROCESS_EVENT.");
                // Message objects come from other threads, so the type is checked before the cast.
                if (null == message.obj) {
                    logger.log(Level.SEVERE, "Error: Received PROCESS_EVENT with null event.");
                } else if (message.obj instanceof Event) {
                    Event e = (Event) message.obj;
                    logger.log(Level.INFO, "Processing Event: " + e.getData().getEventId());

                    // The pending ledger is created lazily, because it stays null when no cache
                    // file existed.
                    if (null == pendingLedger) {
                        pendingLedger = new EventLedger();
                    }

                    // Events are appended, so index 0 is always the oldest event.
                    List<Event> events = getEvents(pendingLedger);
                    events.add(e);
                    pendingEventCount = pendingEventCount + 1;

                    //Defer flushing while more events are queued, unless a flush is pending with enough events.
                    boolean flushLocked = (handler.hasMessages(IPC_MESSAGE_PROCESS_EVENT)
                            && (pollingEnded || 3 >= pendingEventCount || !handler.hasMessages(IPC_MESSAGE_FLUSH_CACHE)));

                    if (flushLocked) {
                        // This applies only while flushing is deferred. With maxCacheSize 80 and
                        // 83 pending events, the three oldest events are discarded.
                        int nDropped = pendingEventCount - EventCache.maxCacheSize;
                        if (0 < nDropped) {
                            //The cache is overflowing, so remove some events to get to a reasonable size.
                            logger.log(Level.SEVERE, "Error: Too many events in queue.  Discarding " + nDropped + " events.");
                            //Update the user data with the count of dropped records.
                            userData.recordsDropped = userData.recordsDropped + nDropped;
                            //Remove the oldest records first.
                            int i = nDropped;
                            while (0 < i--) {
                                events.remove(0);
                            }
                            //Keep the pending events count within the list size.
                            int listSize = events.size();
                            // pendingEventCount counts events added since the last flush and can
                            // differ from the list size, so it is clamped after trimming.
                            if (pendingEventCount > listSize) {
                                pendingEventCount = listSize;
                            }
                        }
                    } else {
                        //Write the pending events to the cache file.
                        writeLedgerToCache(pendingLedger);
                        // Once polling has ended, the events are only written to the cache file,
                        // and the counter is not reset.
                        if (!pollingEnded) {
                            resetAfterFlush(false);
                            pendingEventCount = 0;
                        }
                    }
                } else {
                    logger.log(Level.SEVERE, "Error: Received PROCESS_EVENT with invalid data: " + message.obj.getClass().getName());
                }

                logger.log(Level.INFO, "TID" + Thread.currentThread().getId() + "-EventCache Thread: Finished IPC_MESSAGE_PROCESS_EVENT.");
                break;
            case IPC_MESSAGE_FLUSH_CACHE:
                logger.log(Level.INFO, "TID" + Thread.currentThread().getId() + "-EventCache Thread: Handling IPC_MESSAGE_FLUSH_CACHE.");
                // getEvents() returns an empty list for a null ledger, so a flush before any event
                // arrives does nothing.
                int nCount = getEvents(pendingLedger).size();
                if (0 < nCount) {
                    // resetAfterFlush(true) skips the threshold check and sends whatever is
                    // pending.
                    resetAfterFlush(true);
                }
                logger.log(Level.INFO, "TID" + Thread.currentThread().getId() + "-EventCache Thread: Finished IPC_MESSAGE_FLUSH_CACHE.");
                break;
            default:
                logger.log(Level.SEVERE, "Error: Invalid Message Received from queue: " + message.what);
                break;
        }

        // The return value tells the Handler whether the message needs further handling.
        return pollingEnded;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Static Helper Methods
    ///////////////////////

    private static int createInstance(Context context) {
        // There is only one instance per process; later calls keep the existing one.
        if (null != EventCache.instance) {
            return 1;
        }

        EventCache.instance = new EventCache();
        if (null == instance.contextHolder) {
            instance.contextHolder = new ContextHolder();
        }
        if (null == context) {
            context = LibHhgAnalytics.getAppContext();
        }
        instance.contextHolder.setContext(context);
        return 0;
    }

    private static int createUserData() {
        userData = new UserData();
        // Zero values mark no event and no day yet, so the first event always counts as a new day.
        userData.lastEvent = new BigDecimal(0);
        userData.lastDayUsed = new BigDecimal(0);

        if (EventCache.diskAccessEnabled) {
            return saveUserData();
        }
        return 0;
    }

    private static List<Event> getEvents(EventLedger ledger) {
        //Initialize the ledger events collection as an empty collection if it has none.
        List<Event> events = (null != ledger) ? ledger.getEvents() : null;
        // The ledger gets a Vector when it has no events list, so later additions land in the
        // ledger itself.
        if (null == events) {
            events = new Vector<>();
            if (null != ledger) {
                ledger.setEvents(events);
            }
        }
        return events;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////  Static IPC Message Handler Methods
    /////////////////////////////////////

    private static void resetAfterFlush(boolean flushNow) {
        //Save the list of remaining unsent events.
        //NOTE: removeSentEvents() triggers a write to the cache file.
        removeSentEvents(selectLedgerToFlush(pendingLedger, flushNow));

        //Reset the number of events to the count we have left in the queue.
        List<Event> events = getEvents(pendingLedger);
        // The distinct count is set equal to the total, because the counts are rebuilt on the next
        // pass.
        userData.pendingEventsTotal = events.size();
        userData.pendingEventsDistinct = userData.pendingEventsTotal;

        //Reset the last event to be sent.
        userData.lastEvent = new BigDecimal(0);

        // A failed save is only logged, so the in-memory counters may get ahead of the file.
        if (EventCache.diskAccessEnabled &&  0 != saveUserData()) {
            logger.log(Level.SEVERE, "Error: Failed to save user data to " + userDataFileName);
        }
    }

    private static int deleteCacheFile(String fileName) {
        createInstance(null);
        Context context = instance.contextHolder.getContext();
        // This assumes a context exists, since callers run only after initialize() succeeded.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.delete()) {
            return -1;
        }
        return 0;
    }

    /**
     * Updates the usage statistics from the ledger's events and sends the ledger if a flush is due.
     *
     * @return The ledger of events to remove from the pending ledger, or null when not flushing.
     */
    private static EventLedger selectLedgerToFlush(EventLedger ledger, boolean flushNow) {
        List<Event> events = getEvents(ledger);
        int nEvents = events.size();

        //Initialize the user data so we can update the usage counters.
        if (0 != initialize()) {
            logger.log(Level.SEVERE, "Error: Failed to read user data from " + userDataFileName);
            //Recreate the file and continue.
            createUserData();
            // If user data could not be loaded, the ledger is sent without checking the threshold.
            flushNow = true;
        }

        logger.log(Level.INFO, "Processing ledger: " + nEvents + " events.");

        //Check the time between events and increment the daily usage counters.
        userData.pendingEventsTotal = 0;
        userData.pendingEventsDistinct = 0;
        int serverFlushScore = 0;
        for (Event e : events) {
            //Get the day corresponding to the event and see if it's a new day.
            BigDecimal eventTime = e.getData().getTimestamp();

            BigDecimal nDay;
            try {
                // Timestamps are in milliseconds, so this is the day number since the epoch. For
                // example, 172800000 / 86400000 = day 2.
                nDay = eventTime.divide(new BigDecimal(DateUtils.DAY_IN_MILLIS), RoundingMode.DOWN);
            } catch (ArithmeticException x) {
                nDay = userData.lastDayUsed;
                x.printStackTrace();
            }
            BigDecimal nLastDayCompare;
            try {
                nLastDayCompare = userData.lastDayUsed.add(new BigDecimal(1));
            } catch (ArithmeticException x) {
                x.printStackTrace();
                nLastDayCompare = nDay;
            }

            // The early-morning rule is checked only for the day right after the last day used,
            // not for later days.
            if (nDay.equals(nLastDayCompare)) {
                //Events up to four hours after midnight still count for the previous day.
                BigDecimal nTimeOfDay;
                try {
                    // This is the time into the current day in milliseconds. For 90000000 it is
                    // 3600000, which becomes hour 1 after the division below.
                    nTimeOfDay = eventTime.remainder(new BigDecimal(DateUtils.DAY_IN_MILLIS), new MathContext(8, RoundingMode.DOWN));
                } catch (ArithmeticException x) {
                    nTimeOfDay = new BigDecimal(0);
                    x.printStackTrace();
                }
                // The remainder is limited to 8 significant digits, which covers the largest
                // remainder within a day, 86399999.
                try {
                    nTimeOfDay = nTimeOfDay.divide(new BigDecimal(DateUtils.HOUR_IN_MILLIS), RoundingMode.DOWN);
                } catch (ArithmeticException x) {
                    // If the division fails, hour 24 is used so the event is never treated as
                    // early morning.
                    nTimeOfDay = new BigDecimal(24);
                    x.printStackTrace();
                }
                // Hours 0 to 3 count as the previous day, so a late session that runs past
                // midnight is not counted as a new day.
                if (new BigDecimal(4).compareTo(nTimeOfDay) > 0) {
                    logger.log(Level.INFO, "Early morning event.");
                    nDay = userData.lastDayUsed;
                }
            }

            // Only a later day is new: the pending events of earlier days are passed again.
            if (userData.lastDayUsed.compareTo(nDay) < 0) {
                logger.log(Level.INFO, "App used on a new day.");

                // The day difference is also limited to 8 significant digits.
                int nDaysSinceLastUse = 0;
                try {
                    // This is the whole number of days between the two day numbers. If it is not
                    // exact, or it overflows an int, 1 day is assumed.
                    nDaysSinceLastUse = nDay.subtract(userData.lastDayUsed, new MathContext(8, RoundingMode.DOWN)).intValueExact();
                } catch (ArithmeticException x) {
                    x.printStackTrace();
                    nDaysSinceLastUse = 1;
                }
                if (0 == userData.usedPerDayCounter) {
                    //Starting the average at 100% by default.
                    userData.percentUsedPerDay = 100;
                } else {
                    // The running average of the days used: 100% for the next day, 50% for the day
                    // after, over the counter's earlier samples and this one.
                    userData.percentUsedPerDay = userData.percentUsedPerDay + ((100 / nDaysSinceLastUse - userData.percentUsedPerDay) / (userData.usedPerDayCounter + 1));
                }
                userData.usedPerDayCounter++;

                //Record the current day as the last day used.
                userData.daysUsed++;
                userData.lastDayUsed = nDay;
            }

            userData.pendingEventsTotal++;
            BigDecimal eventDelta;
            try {
                // The delta is limited to 8 significant digits, about 27 hours in milliseconds.
                // Larger gaps lose precision but remain positive.
                eventDelta = eventTime.subtract(userData.lastEvent, new MathContext(8, RoundingMode.DOWN));
            } catch (ArithmeticException x) {
                eventDelta = new BigDecimal(0);
                x.printStackTrace();
            }
            // Up to ten events less than one second after the last distinct event count toward the
            // total only. Once the total exceeds the distinct count by more than ten, further
            // events count as distinct again. A negative delta (an out-of-order timestamp) always
            // counts as distinct.
            if ((10 >= (userData.pendingEventsTotal - userData.pendingEventsDistinct)) &&
                    ((new BigDecimal(0).compareTo(eventDelta) <= 0) &&
                            (new BigDecimal(DateUtils.SECOND_IN_MILLIS).compareTo(eventDelta) > 0))) {
                //Consider these events the same event if there are ten or less duplicates
                // and they are less than one second apart.
                continue;
            }
            userData.pendingEventsDistinct++;
            // lastEvent advances only on distinct events, so a run of near-duplicates is measured
            // from the first event of the run.
            userData.lastEvent = eventTime;
        }
        // Without disk access the usage counters cannot persist, so every flush request sends.
        if (!EventCache.diskAccessEnabled) {
            flushNow = true;
        }

        //Flush the events in the queue if we're over the flush threshold.
        if (!flushNow) {
            int userThreshold = EventCache.flushThreshold;
            // While the app has been used on 10 days or fewer, any threshold above 3 drops to 1,
            // so every event is sent. A threshold of 3 or less stays as configured.
            if (3 < userThreshold && 10 >= userData.daysUsed) {
                //Force a low flush threshold until the app has been used on more than 10 days.
                userThreshold = 1;
            }

            //If the last transaction failed, add the total number of failed events
            // back into the threshold.
            if (0 < userData.pendingEventsFailed) {
                // After a failure, a threshold of 30 becomes 15 and then rises by the failed
                // count. With 4 failed events it becomes 19.
                if (5 < userThreshold) {
                    userThreshold = userThreshold / 2;
                }
                userThreshold += userData.pendingEventsFailed;
            }

            if (userThreshold <= userData.pendingEventsDistinct) {
                serverFlushScore = 1;
            }

            // More failed events than distinct pending events forces a send, and the score logged
            // is the distinct count.
            if (userData.pendingEventsFailed > userData.pendingEventsDistinct) {
                //Force a flush.
                serverFlushScore = userData.pendingEventsDistinct;
                flushNow = true;
            } else {
                flushNow = (0 != serverFlushScore);
                // From here on, serverFlushScore only holds the threshold for the log line below.
                serverFlushScore = userThreshold;
            }
        }

        logger.log(Level.INFO, "Flushing Events?: " + flushNow + " - " + userData.pendingEventsDistinct + "/" + serverFlushScore);
        if (!flushNow) {
            // A null result makes removeSentEvents() remove nothing, though it still rewrites the
            // cache file.
            return null;
        }
        return sendLedger(ledger);
    }

    private static EventLedger sendLedger(EventLedger ledger) {
        if (null == ledger) {
            logger.log(Level.SEVERE, "Error in sendLedger().  Trying to send a null ledger.");
            return null;
        }

        List<Event> events = getEvents(ledger);
        int nCount = events.size();

        if (0 == nCount) {
            logger.log(Level.WARNING, "Ledger has no events in sendLedger().");
            return ledger;
        }

        logger.log(Level.INFO, "Sending " + nCount + " events in sendLedger().");

        // eventsToRemove collects the events to remove from the pending ledger.
        EventLedger ledgerToRemove = new EventLedger();
        List<Event> eventsToRemove = new Vector<>();
        ledgerToRemove.setEvents(eventsToRemove);

        // SEND //
        ApiResponse response;
        boolean isNetworkOnline;
        try {
            response = apiClient.send(applicationId, ledger);
            isNetworkOnline = true;
        } catch (NetworkException e) {
            isNetworkOnline = false;
            userData.warningHttpFailed++;
            String reason = e.getReason();
            logger.log(Level.WARNING, "Warning: Can't send ledger.  Network not online (" + reason + ").");
            // An empty reason is logged with a hint to check whether the call ran on the main UI
            // thread.
            if (null == reason || reason.isEmpty()) {
                logger.log(Level.WARNING, "Are you running in the main UI thread?");
                e.printStackTrace();
            }
            response = null;
        }

        if (null != response && response.onSuccess()) {
            userData.transactionSuccessCount++;
            userData.recordSuccessCount += nCount;
            userData.pendingEventsFailed = 0;
            userData.failedEventRetries = -1;
            // Every sent event goes in the returned ledger, so removeSentEvents() drops them.
            eventsToRemove.addAll(events);
            return ledgerToRemove;
        }
        if (null != response && response.onFailure()) {
            // A refused ledger keeps its events pending, so they are retried below.
            userData.errorInvalidResponseCount++;
        } else if (isNetworkOnline) {
            logger.log(Level.SEVERE, "Error in sendLedger().  Null response.");
            userData.errorNullResponse++;
            eventsToRemove.addAll(events);
        }

        // With eventsToRemove holding every event after a null response, this gives 0. If the
        // network was offline, it gives nCount.
        userData.pendingEventsFailed = nCount - eventsToRemove.size();
        logger.log(Level.WARNING, "Transaction Failed.");
        userData.errorTransactionFailure++;

        if (0 < nCount) {
            if (isNetworkOnline) {
                // Retries count only attempts that reached the network. Starting from -1, the
                // sixth such failure reaches 5 and drops the batch.
                userData.failedEventRetries++;
            }
            if (5 <= userData.failedEventRetries) {
                logger.log(Level.SEVERE, "Error: Discarding " + nCount + " events after " + userData.failedEventRetries + " retries.");
                userData.recordsDropped += nCount;
                userData.failedEventRetries = -1;

                // Adding the events here puts them in the returned ledger, so removeSentEvents()
                // takes them out of the pending ledger.
                eventsToRemove.addAll(events);
            }
        } else {
            // An empty ledger resets the retry count to -1.
            userData.failedEventRetries = -1;
        }

        logger.log(Level.INFO,
                "Counting Stats: " +
                        "\n   Unknown Errors: " + userData.errorUnknown +
                        "\n   Null Responses: " + userData.errorNullResponse +
                        "\n   Invalid Response Counts: " + userData.errorInvalidResponseCount +
                        "\n   Failed HTTP When Connected: " + userData.errorHttpFailedConnected +
                        "\n   Failed HTTP (Expected): " + userData.warningHttpFailed +
                        "\n   Total Transaction Failures: " + userData.errorTransactionFailure +
                        "\n   Total Transaction Successes: " + userData.transactionSuccessCount +
                        "\n   Single Record Failures: " + userData.errorSingleRecordFailure +
                        "\n   Single Record Successes: " + userData.recordSuccessCount +
                        "\n   Dropped Record Count: " + userData.recordsDropped +
                        "\n   Pending Failed Events: " + userData.pendingEventsFailed +
                        "\n   Retries: " + userData.failedEventRetries);

        // The returned ledger lists the events to remove from the pending ledger, not the events
        // to keep.
        return ledgerToRemove;
    }

    /**
     * Remove the events of the given ledger from the {@link #pendingLedger}
     * and write the remaining events to the cache file.
     */
    private static void removeSentEvents(EventLedger ledger) {
        List<Event> events = getEvents(ledger);
        int nSize = events.size();

        List<Event> cached = getEvents(EventCache.pendingLedger);
        int nTotal = cached.size();

        // Each event removes at most one pending event with the same id, so duplicates left in the
        // pending list stay queued.
        for (Event e : events) {
            for (Event ce : cached) {
                //Remove the first pending event with the same id.
                String id = e.getData().getEventId();
                if (null != id && id.equals(ce.getData().getEventId())) {
                    cached.remove(ce);
                    // The break is needed because removing from the list while iterating it
                    // further would throw a ConcurrentModificationException.
                    break;
                }
            }
        }

        //Limit the cache size, removing the oldest pending events if the limit is reached.
        int nRemaining = cached.size();
        // The cap is applied again after removal. For example, 85 remaining events with a limit of
        // 80 drops the five oldest.
        int nDropped = nRemaining - EventCache.maxCacheSize;
        if (0 < nDropped) {
            logger.log(Level.SEVERE, "Error: Cache max size reached.  Discarding " + nDropped + " events.");
            //Update the user data with the count of dropped records.
            userData.recordsDropped = userData.recordsDropped + nDropped;
            //Remove the oldest records first.
            int i = nDropped;
            while (0 < i--) {
                cached.remove(0);
            }
            nRemaining = EventCache.maxCacheSize;
        }

        writeLedgerToCache(EventCache.pendingLedger);

        logger.log(Level.INFO, "removeSentEvents(): Events(" + nTotal + "-" + nSize + "=" + nRemaining + ").");
    }

    /**
     * Reads the cached ledger from the cache file.
     *
     * @return The cached ledger, or null if there is none or it can't be read.
     */
    private static EventLedger readLedgerFromCache() {
        EventLedger ledger = null;
        createInstance(null);
        Context context = instance.contextHolder.getContext();
        if (null == context) {
            logger.log(Level.SEVERE, "Error: readLedgerFromCache() has no context.");
            return null;
        }
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = context.openFileInput(cacheFileName);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            //Read at most ten lines per event of the flush threshold.
            int nLines = EventCache.flushThreshold * 10;
            do {
                String line = br.readLine();
                if (null == line) {
                    // An empty file parses to null, which callers treat as no cached events.
                    ledger = gson.fromJson(sb.toString(), EventLedger.class);
                    return ledger;
                }
                sb.append(line);
            } while (0 < --nLines);
            logger.log(Level.SEVERE, "Error: Event cache file too large: " + cacheFileName + ", " + sb.toString());
            return null;
        } catch (IOException e) {
            //A missing cache file just means no events have been cached.
            if (!(e instanceof FileNotFoundException)) {
                logger.log(Level.SEVERE, "Exception in readLedgerFromCache() reading ledger from " + cacheFileName);
                e.printStackTrace();
                return null;
            }
            // The ledger is still null here, so a missing file is treated the same as an empty
            // cache.
            return ledger;
        } catch (JsonSyntaxException e) {
            logger.log(Level.SEVERE, "Exception in readLedgerFromCache().  Invalid JSON format: " + sb.toString());
            e.printStackTrace();
            // Invalid JSON in the cache file is deleted, so the next start begins with an empty
            // cache.
            if (0 != deleteCacheFile(cacheFileName)) {
                logger.log(Level.SEVERE, "Recovery in readLedgerFromCache().  Failed to delete: " + cacheFileName);
            }
            return null;
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing buffer reader.");
                    e.printStackTrace();
                }
            }
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing stream reader.");
                    e.printStackTrace();
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing file.");
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeLedgerToCache(EventLedger ledger) {
        FileOutputStream fos = null;
        createInstance(null);
        Context context = instance.contextHolder.getContext();
        if (null == context) {
            logger.log(Level.SEVERE, "Error: writeLedgerToCache() has no context.");
            return;
        }
        int nEvents = getEvents(ledger).size();
        logger.log(Level.INFO, "TID" + Thread.currentThread().getId() + ": Writing ledger to cache: " + nEvents + " events.");

        //Remove the cache file if there are no events to store.
        if (0 == nEvents) {
            // An empty ledger deletes the file instead of writing an empty one, so the next read
            // sees no cache. A failed delete, for example when the file never existed, is only
            // logged.
            int status = deleteCacheFile(cacheFileName);
            if (0 != status) {
                logger.log(Level.SEVERE, "Error " + status + " in writeLedgerToCache().  Failed to delete: " + cacheFileName);
            }
        } else {
            //Write the ledger to the cache file.
            try {
                // MODE_PRIVATE truncates the file, so each write replaces the whole cache.
                fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
                String output = gson.toJson(ledger);
                // getBytes() uses the platform default charset, and the reader uses the same
                // default.
                fos.write(output.getBytes());
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Exception in writeLedgerToCache() writing to " + cacheFileName);
                e.printStackTrace();
            } finally {
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "Exception in writeLedgerToCache() closing file.");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static int saveUserData() {
        FileOutputStream fos = null;
        createInstance(null);
        Context context = instance.contextHolder.getContext();
        if (null == context) {
            logger.log(Level.SEVERE, "Error: saveUserData() has no context.");
            return -1;
        }
        try {
            //The user data is written as JSON text.
            fos = context.openFileOutput(userDataFileName, Context.MODE_PRIVATE);
            // The serialized names come from the @SerializedName annotations, so renaming a field
            // keeps the file format.
            String output = gson.toJson(userData);
            fos.write(output.getBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception in saveUserData() writing to " + userDataFileName);
            e.printStackTrace();
            return -1;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Exception in saveUserData() closing file.");
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /** Sleeps for about ten milliseconds, retrying an interrupted sleep up to ten times. */
    private static void waitBriefly()
    {
        long now = System.currentTimeMillis();
        long then = now + 10;
        // Each interrupted sleep is retried, with at most ten tries, so the wait cannot loop
        // forever.
        int n = 10;
        while (now < then && 0 < n)
        {
            try
            {
                // The sleep covers only the time left, so an interrupted wait still ends about 10
                // ms after it started.
                Thread.sleep(then - now);
            }
            catch (InterruptedException e)
            {
                logger.log(Level.INFO, "Warning: Sleep interrupted.");
            }
            now = System.currentTimeMillis();
            --n;
        }
    }
}
