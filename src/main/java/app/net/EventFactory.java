package app.net;

import android.content.Context;

import event.BaseEvent;
import event.LogEvent;
import event.StatEvent;

/**
 * Builds the events that EventReporter sends.
 */
class EventFactory {
    static BaseEvent createStatEvent(Context context, int keyId, long value, long oem) {
        return new StatEvent(keyId, value, oem);
    }

    static BaseEvent createMessageEvent(Context context, String messageType, String messageId, int code, long timestamp, String detail) {
        return new LogEvent(messageType, messageId, code, timestamp, detail);
    }

    /**
     * A message's type as the reports name it: its number, e.g. "1".
     */
    static String eventTypeOf(int eventMessageType) {
        // Plain decimal with no padding: 12 gives "12".
        return String.valueOf(eventMessageType);
    }
}
