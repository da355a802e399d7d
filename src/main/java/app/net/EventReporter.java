/*
 * Reports statistic and message events through one process-wide instance that keeps the Context
 * from its first creation. Each public report method validates its inputs and has EventFactory
 * build an event. It then stamps the source id and a fixed version string on the event and passes
 * it to dispatch, which chooses the EventSender call by the event's runtime type. Inputs that fail
 * validation are dropped without error.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import event.BaseEvent;
import event.LogEvent;
import event.StatEvent;
import sender.EventSender;

public class EventReporter {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile EventReporter instance;
    private Context context;

    private EventReporter(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static EventReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Events that are neither StatEvent nor LogEvent are discarded silently.
     */
    private void dispatch(BaseEvent event) {
        if (event instanceof StatEvent) {
            EventSender.sendStat(context, (StatEvent)event);
        } else if (event instanceof LogEvent) {
            EventSender.sendLog(context, (LogEvent)event);
        }
    }

    public void reportStat(String sourceId, int keyId, long value, long oem) {
        // Example: keyId 3, oem 0 and value 0 fail the value > 0 check, so nothing is sent.
        if (keyId >= 0 && oem >= 0 && value > 0) {
            BaseEvent event = EventFactory.createStatEvent(context, keyId, value, oem);
            event.setSource(sourceId);
            event.setVersion("5_6_2-C");
            dispatch(event);
        }
    }

    public void reportFromIntent(String sourceId, Intent intent, int code, String detail) {
        if (intent == null) return;
        String id = intent.getStringExtra("messageId");
        // A missing eventMessageType extra reaches eventTypeOf as -1.
        String type = EventFactory.eventTypeOf(intent.getIntExtra("eventMessageType", -1));
        report(sourceId, type, id, code, System.currentTimeMillis(), detail);
    }

    public void reportIntent(String source, Intent intent, String detail) {
        if (intent == null) return;
        String id = intent.getStringExtra("messageId");
        String type = EventFactory.eventTypeOf(intent.getIntExtra("eventMessageType", -1));
        report(source, type, id, 5001, System.currentTimeMillis(), detail);
    }

    public void report(String sourceId, String messageType, String messageId, int code, long timestamp, String detail) {
        // Nothing is reported unless both messageType and messageId are non-empty, so an intent
        // without the messageId extra stops here.
        if (!TextUtils.isEmpty(messageType) && !TextUtils.isEmpty(messageId)) {
            BaseEvent event = EventFactory.createMessageEvent(context, messageType, messageId, code, timestamp, detail);
            event.setSource(sourceId);
            event.setVersion("5_6_2-C");
            dispatch(event);
        }
    }


    /**
     * The wrappers below stamp the current time; reportAlert and reportIntent share code 5001.
     */
    public void reportWithType(String source, String messageType, String messageId, int code, String detail) {
        report(source, messageType, messageId, code, System.currentTimeMillis(), detail);
    }

    public void reportStatus(String source, String messageType, String messageId, String detail) {
        report(source, messageType, messageId, 5002, System.currentTimeMillis(), detail);
    }

    public void reportAlert(String source, String messageType, String messageId, String detail) {
        report(source, messageType, messageId, 5001, System.currentTimeMillis(), detail);
    }

    public void reportNotice(String source, String messageType, String messageId, String detail) {
        report(source, messageType, messageId, 4002, System.currentTimeMillis(), detail);
    }


}
