package com.dravevia.bithdayapp.view.components.event;

import com.dravevia.bithdayapp.model.domain.Event;

import java.io.Serializable;

/**
 * The edit state of one event in the editor. The editor changes the event in place, so the old
 * and the new event are the same object; the flags tell what has to be written.
 */
public class ValueDelta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Event event;
    private boolean updated;
    private boolean removed;

    public ValueDelta(final Event event) {
        this.event = event;
    }

    public Event getOldEvent() {
        return event;
    }

    public Event getNewEvent() {
        return event;
    }

    /**
     * An event without an id is not stored yet.
     */
    public boolean isNew() {
        return event.getId() == null;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(final boolean updated) {
        this.updated = updated;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(final boolean removed) {
        this.removed = removed;
    }
}
