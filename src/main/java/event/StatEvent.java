package event;

/**
 * A statistic: a value counted under a key for an OEM.
 */
public class StatEvent extends BaseEvent {
    /**
     * Fixed once built; only source and version, inherited from BaseEvent, stay settable.
     */
    public final int keyId;
    public final long value;
    public final long oem;

    public StatEvent(int keyId, long value, long oem) {
        this.keyId = keyId;
        this.value = value;
        this.oem = oem;
    }
}
