/*
 * Stand-in for the Kochava attribution SDK's Tracker (the SDK is not served). There is no
 * attribution service here: events sent are not recorded.
 */
package com.kochava.base;

public final class Tracker {
    private Tracker() {
    }

    public static void sendEvent(Event event) {
    }

    public static final class Event {
        private final String eventName;

        public Event(String eventName) {
            this.eventName = eventName;
        }
    }
}
