package com.evvalio.appinbox.sessions;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.StringConstants;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job that sends the stored session events
 */
public class SessionJob extends SchedulerAwareJob implements ConnectionStateWatcher.IConnectivityListener {
    /**
     * Keeps the stored events on the persistor unless storage was disabled in the constructor.
     */
    private static final String TAG = SessionJob.class.getSimpleName();

    /**
     * Minimum number of events required for send
     */
    static final int MIN_EVENTS_FOR_SEND = 10;

    /**
     * Max number of events to send per batch
     */
    private static final int MAX_EVENTS_FOR_SEND = 50;

    /**
     * time to wait before running again after a failed send
     */
    private static final int WAIT_TIME_ON_FAILURE = 10 * 1000;

    private final Context mContext;
    /**
     * Stays null when the persistor could not be created, so every use is guarded by
     * mStoreSessionEvents.
     */
    private SqliteObjectPersistor<SessionEvent> mEvents;
    private boolean mStoreSessionEvents;

    /**
     * Volatile so that a flag set by flushEvents on another thread is seen by the thread running
     * the job.
     */
    private volatile boolean mFlush;

    public SessionJob(Context context){
        super("Session Job");
        mContext = context;
        // If opening the event store throws IOException, mStoreSessionEvents stays false. Every
        // public method then does nothing and returns false or 0.
        try{
            mEvents = new SqliteObjectPersistor<SessionEvent>(context, "session_events");
            mStoreSessionEvents = true;
        } catch(IOException e){
            // event storage stays disabled
        }
    }

    @Override
    protected void runJob() {
        processSessionData();
    }

    @Override
    void setScheduler(final IJobScheduler scheduler) {
        super.setScheduler(scheduler);
        // Queues the job as soon as a scheduler is attached, so stored events are checked once
        // without waiting for a new event.
        scheduler.addJob(this); // make sure this runs.
    }

    /**
     * helper method to process event data operations. Checks for minimum number of events before send.
     * If send fails then schedules a retry at a later interval
     */
    private void processSessionData(){
        if(mStoreSessionEvents) {
            int eventCount = mEvents.getObjectCount();
            if (shouldSendEvents()) {
                // find the number of events being sent.
                final int sendCount = eventCount > MAX_EVENTS_FOR_SEND ? MAX_EVENTS_FOR_SEND : eventCount;
                final SessionEvent[] sessionEvents = new SessionEvent[sendCount];
                for (int i = 0; i < sendCount; i++) {
                    // Reads from the persistor's in-memory list, not from the database.
                    sessionEvents[i] = mEvents.getObject(i);
                }
                // send the events
                if (sendEvents(sessionEvents)) {
                    // success!! clear them all
                    mEvents.removeObjects(sessionEvents);
                }
            }
            // The flush flag is cleared only once the queue is empty. Until then a forced flush
            // keeps sending batches below MIN_EVENTS_FOR_SEND.
            if (mEvents.getObjectCount() == 0){
                mFlush = false; // set to flush state to false in case it was on a forced flush
            }
            final IJobScheduler scheduler = getScheduler();
            // A failed send sets a non-zero interval, so the job is not re-queued at once. A
            // successful send sets the interval to 0, so any remaining qualifying events are
            // picked up straight away.
            if(scheduler != null && getRecurrentInterval() == ONE_TIME_SHOT && shouldSendEvents()){
                // if we are not scheduling another interval
                // and there are still events to send then add the job again
                scheduler.addJob(this);
            }
        }
    }

    /**
     * check if there are enough events to send
     * @return true is send events
     */
    private boolean shouldSendEvents(){
        if(mStoreSessionEvents) {
            final int eventCount = mEvents.getObjectCount();
            // For example, 3 stored events are sent only while flushing, while 10 or more are
            // always sent.
            return (mFlush && eventCount > 0) || eventCount >= MIN_EVENTS_FOR_SEND;
        }
        return false;
    }

    /**
     * Call the appropriate WS to send the list of session events
     * @param sessionEvents list of session events to send
     * @return true if success
     */
    private boolean sendEvents(final SessionEvent[] sessionEvents){

        try {
            final RequestParams params = new RequestParams();
            final String userId = AIBSharedPreference.getInstance(mContext).getStringValue(StringConstants.PREF_USER_ID, null);
            if(userId != null){
                params.put("user_id", userId);
            } else {
                // Returns before the failure interval is set, so a missing user id leaves the
                // recurrent interval unchanged.
                return false;
            }
            int index = 0;
            for(SessionEvent sessionEvent : sessionEvents){
                final Map<String, Object> sessionEventMap = sessionEvent.toMap();
                // Builds indexed form fields such as session_data[0][event]. If "type" is not a
                // String, the ClassCastException is caught below and handled as a failed send.
                params.put("session_data[" + index + "][event]", (String)sessionEventMap.get("type"));
                // String concatenation turns a missing value into the text "null" rather than
                // failing.
                params.put("session_data[" + index + "][time]", "" + sessionEventMap.get("timestamp"));
                params.put("session_data[" + index + "][id]", "" + sessionEventMap.get("session_id"));
                index++;
            }
            // make the api call finally.
            final String response = AppInBoxWS.syncPost(mContext, "update_user_sessions", params);
            if(response != null){
                try {
                    final JSONObject jsonResponse = new JSONObject(response);
                    // "success" must be an int. If it is missing or not an int, a JSONException is
                    // thrown and the send counts as failed.
                    if(BooleanUtils.toBoolean(jsonResponse.getInt("success"))){
                        // success. set recurrent interval to 0 to ensure an immediate new run of the job
                        setRecurrentInterval(ONE_TIME_SHOT);
                        return true;
                    }
                } catch(JSONException ignored){

                }
            }
        }catch(Exception e){
            // let this go.
        }
        // something did not work. schedule again at a later point in time
        setRecurrentInterval(WAIT_TIME_ON_FAILURE);
        return false;
    }

    /**
     * clear all events in the Queue
     */
    public void clearAllEvents(){
        if(mStoreSessionEvents){
            mEvents.clear();
        }
    }

    /**
     * add session event to the queue
     * @param sessionEvent session event to log
     * @return true if successfully written to queue
     */
    public boolean addEvent(final SessionEvent sessionEvent){
        if(mStoreSessionEvents){
            // writeObject returns 1 only when the row was inserted.
            final boolean eventWritten = mEvents.writeObject(sessionEvent) == 1;
            final IJobScheduler scheduler = getScheduler();
            // The job is queued once the threshold is met. For example, adding the 10th event
            // queues it, and while flushing even the first event does.
            if(scheduler != null && shouldSendEvents()){
                scheduler.addJob(this);
            }
            return eventWritten;
        }
        return false;
    }

    /**
     * Get the saved event count
     * @return saved event count or 0 if event queuing is disabled
     */
    public int getEventCount(){
        if(mStoreSessionEvents) {
            return mEvents.getObjectCount();
        }
        return 0;
    }

    /**
     * flush all the events
     */
    public void flushEvents(){
        // This only sets the flag and queues nothing. It takes effect on the next run or the next
        // addEvent.
        mFlush = true;
    }

    /**
     *
     * @return true if flush is requested
     */
    public boolean isFlushing(){
        return mFlush;
    }

    @Override
    protected int getJobId() {
        return 1;
    }

    @Override
    public void onConnected() {
        final IJobScheduler scheduler = getScheduler();
        // The job is queued again whenever connectivity returns, and removed on disconnect.
        if(scheduler != null) scheduler.addJob(this);
    }

    @Override
    public void onDisconnected() {
        final IJobScheduler scheduler = getScheduler();
        if(scheduler != null) scheduler.removeJob(this);
    }
}
