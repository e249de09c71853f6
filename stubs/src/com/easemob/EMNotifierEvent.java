// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): a chat event; its data is the
// message concerned.
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage
    }

    private final Event event;

    /**
     * Holds no message, unlike Easemob's event, which gives it through getData().
     */
    public EMNotifierEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
