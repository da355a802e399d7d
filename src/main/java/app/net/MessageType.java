package app.net;

/**
 * The type field of NetworkStatsMessage; written by its ordinal.
 */
public enum MessageType {
    /**
     * The order is the wire value: reordering or inserting changes what each ordinal means.
     */
    UNKNOWN, WIFI, MOBILE
}
