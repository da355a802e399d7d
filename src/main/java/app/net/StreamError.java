/*
 * Holds an error message and prints it as "stream:error (message)"; a null message prints as
 * "null".
 */
package app.net;

public class StreamError {
    private String message;

    public StreamError(String msg) {
        message = msg;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("stream:error (");
        str.append(message);
        str.append(")");

        return str.toString();
    }
}
