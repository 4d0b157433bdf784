package com.galvanix.accesscontrol.utils;

/**
 * Single-use wrapper for a value sent through LiveData, so a value replayed to a new or
 * re-attached observer is not acted on twice. Both isHandled and getEvent mark the event as
 * handled: the first isHandled call returns false and every later one true, so the usual
 * "if (!event.isHandled()) { use(event.getEvent()); }" runs once per event.
 */
public class Event<T> {

    private final T mEvent;
    private boolean mHandled = false;

    public Event(T event) {
        mEvent = event;
    }

    /**
     * Returns whether the event had already been handled, and marks it handled.
     */
    public boolean isHandled() {
        boolean handled = mHandled;
        mHandled = true;
        return handled;
    }

    /**
     * Returns the wrapped value without marking the event handled, so a listener can see whether
     * the event is its own before it takes it.
     */
    public T peekEvent() {
        return mEvent;
    }

    /**
     * Returns the wrapped value (which may be null) and marks the event handled.
     */
    public T getEvent() {
        mHandled = true;
        return mEvent;
    }
}
