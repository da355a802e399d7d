package event;

/**
 * An event to report, with the source that reported it and the client version.
 */
public abstract class BaseEvent {
    /**
     * Both stay null until the setters run; nothing here sets them.
     */
    private String source;
    private String version;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
