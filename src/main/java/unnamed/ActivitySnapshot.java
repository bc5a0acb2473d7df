package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** One queued activity snapshot of ActivityTracker: the session's counters when an event was recorded. */
public final class ActivitySnapshot {
    public final long sequenceNo;
    public final long activeSeconds;
    public final long pageViews;
    public final String eventId;
    public final String eventType;
    public final String sessionId;
    public final String eventTime;

    public ActivitySnapshot(long sequenceNo, long activeSeconds, long pageViews, String eventId, String eventType,
                            String sessionId, String eventTime) {
        this.sequenceNo = sequenceNo;
        this.activeSeconds = activeSeconds;
        this.pageViews = pageViews;
        this.eventId = eventId;
        this.eventType = eventType;
        this.sessionId = sessionId;
        this.eventTime = eventTime;
    }

    /** The form stored in the pending queue and sent to /api/v1/app/activity (read back by parseSnapshots). */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                .put("event_id", eventId)
                .put("event_type", eventType)
                .put("session_id", sessionId)
                .put("event_time", eventTime)
                .put("sequence_no", sequenceNo)
                .put("active_seconds", activeSeconds)
                .put("page_views", pageViews);
        } catch (JSONException e) {
            // Only a non-finite number or a null name can fail, and neither occurs here.
            throw new IllegalStateException(e);
        }
    }
}
