/*
 * Kinds of logged event; a STOPPED state turns off notification updates.
 */
package status;

public enum EventCategory {
    STARTED,
    STOPPED,
    DEFAULT
}
