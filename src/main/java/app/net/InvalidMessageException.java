package app.net;

import java.io.IOException;

/**
 * Thrown when bytes are not a well-formed message on the protobuf wire format.
 */
public class InvalidMessageException extends IOException {
    /**
     * An IOException, so any catch of IOException also catches malformed input.
     */
    public InvalidMessageException(String message) {
        super(message);
    }
}
