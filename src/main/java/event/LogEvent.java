package event;

/**
 * What happened to a push message: its type and id, a result code, when, and a detail.
 */
public class LogEvent extends BaseEvent {
    /**
     * All fields are final, so a built event is fixed; only source and version from BaseEvent can
     * change later.
     */
    public final String messageType;
    public final String messageId;
    public final int code;
    public final long timestamp;
    public final String detail;

    public LogEvent(String messageType, String messageId, int code, long timestamp, String detail) {
        this.messageType = messageType;
        this.messageId = messageId;
        this.code = code;
        this.timestamp = timestamp;
        this.detail = detail;
    }
}
