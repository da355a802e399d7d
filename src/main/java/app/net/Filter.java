/*
 * Declares a single test that accepts or rejects a Record.
 */
package app.net;

public interface Filter {
    boolean accept(Record record);
}
