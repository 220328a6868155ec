/** Stand-in for the Telink light SDK's EventListener (not the real SDK). */
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}
