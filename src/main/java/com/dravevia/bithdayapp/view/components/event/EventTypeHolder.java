package com.dravevia.bithdayapp.view.components.event;

import com.dravevia.bithdayapp.model.enums.CEventType;

/**
 * An entry of the event type list: a standard type, or CUSTOM with the user's label. CUSTOM
 * without a label is the entry that asks for a new label.
 */
public class EventTypeHolder {

    private final CEventType eventType;
    private final String label;

    public EventTypeHolder(final CEventType eventType) {
        this(eventType, null);
    }

    public EventTypeHolder(final CEventType eventType, final String label) {
        this.eventType = eventType;
        this.label = label;
    }

    public CEventType getEventType() {
        return eventType;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventTypeHolder)) {
            return false;
        }
        final EventTypeHolder that = (EventTypeHolder) o;
        return eventType == that.eventType && (label == null ? that.label == null : label.equals(that.label));
    }

    @Override
    public int hashCode() {
        return 31 * (eventType != null ? eventType.hashCode() : 0) + (label != null ? label.hashCode() : 0);
    }
}
