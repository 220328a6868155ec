/** Stand-in for the Telink light SDK's Event: an event identified by its type (not the real SDK). */
package com.telink.util;

public class Event<T> {

    protected T type;

    public Event(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
