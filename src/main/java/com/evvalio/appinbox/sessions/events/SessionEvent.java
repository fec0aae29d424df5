/*
 * Builds session records (start, end, crash) stamped with a whole-second time, the seconds elapsed
 * since the last recorded session start, the current session ID and a sequence number, and turns
 * them into maps under an "events" key for sending. Every instance shares two static values: the
 * start time set by setSessionStartEventTimeToNow, and a counter that each session_start event
 * resets. The start time should be set before a session's events are built, because the
 * constructor subtracts it. Equality and hashing look only at the persistent ID.
 */
package com.evvalio.appinbox.sessions.events;

import com.evvalio.appinbox.AppInbox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static fields are not part of the serialized form, so a deserialized event keeps its stored
 * values while the start time and counter stay at their in-process state.
 */
public class SessionEvent implements Serializable {
    private static final long serialVersionUID = -4203534711736815044L;

    // session start timestamp in seconds
    protected static long sSessionStartEventTimeSeconds;

    // per-session sequence number
    private static AtomicInteger sSeqNum;

    // Persistent identifier for an event; -1 until one has been assigned.
    protected long mPersistentId = -1;

    // fields common to all session event types
    protected final int mSeqNum;
    protected final long mTimestampSeconds;
    protected final long mDuration;
    protected final String mType;
    protected final String mSessionID;

    public static final String TYPE_SESSION_START = "session_start";
    public static final String TYPE_SESSION_CRASH = "session_crash";
    public static final String TYPE_SESSION_END = "session_end";

    static {
        sSeqNum = new AtomicInteger(0);
    }

    public static void setSessionStartEventTimeToNow() {
        sSessionStartEventTimeSeconds = System.currentTimeMillis() / 1000;
    }

    public SessionEvent(String type) {
        this(System.currentTimeMillis(), type);
    }

    // This allows creation of session events using time other than now.
    protected SessionEvent(long timeMillis, String type) {
        mTimestampSeconds = timeMillis / 1000;
        // Until setSessionStartEventTimeToNow has run, the start time is still 0, so the duration
        // equals the timestamp. With a start of 1000 and timeMillis 1065999, the timestamp is 1065
        // (milliseconds truncated) and the duration is 65.
        mDuration = mTimestampSeconds - sSessionStartEventTimeSeconds;
        mType = type;
        mSessionID = AppInbox.getSessionID();

        // a new session restarts the sequence numbering
        if (mType.equals(TYPE_SESSION_START)) {
            sSeqNum.set(0);
        }

        // A session_start event takes 0 and each later event takes 1, 2 and so on, until the next
        // start event; a null type throws in the equals check above before any number is taken.
        mSeqNum = sSeqNum.getAndIncrement();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("session_id", mSessionID);
        event.put("type", mType);
        event.put("timestamp", mTimestampSeconds);
        event.put("duration", mDuration);
        event.put("sequence_number", mSeqNum);
        return event;
    }

    public final void pack(Map<String, Object> data) {
        // Overwrites any existing "events" entry with a one-element array; packEvents writes the
        // same key for many events.
        data.put("events", new Object[]{toMap()});
    }

    public static final void packEvents(SessionEvent[] events, Map<String, Object> data) {
        // An empty input gives an empty "events" array rather than leaving the key out.
        Object[] asArray = new Object[events.length];

        for (int i = 0; i < events.length; i++) {
            asArray[i] = events[i].toMap();
        }

        data.put("events", asArray);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SessionEvent [mSeqNum = ").append(mSeqNum)
                .append(",mTimestampSeconds=").append(mTimestampSeconds)
                .append(", mDuration=").append(mDuration)
                .append(", mType=").append(mType)
                .append(", mSessionID=").append(mSessionID)
                .append(", mPersistentId=").append(mPersistentId)
                .append("]");
        return builder.toString();
    }

    public String getSessionID() {
        return mSessionID;
    }

    public long getPersistentId() {
        return mPersistentId;
    }

    public void setPersistentId(long id) {
        mPersistentId = id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit ID into an int; for the unassigned -1 the high and low halves cancel to
        // 0, so the result is 31.
        result = prime * result + (int) (mPersistentId ^ (mPersistentId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SessionEvent other = (SessionEvent) obj;
        // Only the class and persistent ID are compared, so two unassigned events of the same
        // class (both -1) count as equal.
        if (mPersistentId == other.mPersistentId)
            return true;
        else
            return false;
    }

}
