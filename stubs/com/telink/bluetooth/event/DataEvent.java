/** Stand-in for the Telink light SDK's DataEvent: an event carrying an argument (not the real SDK). */
package com.telink.bluetooth.event;

import com.telink.util.Event;

public class DataEvent<A> extends Event<String> {

    protected A args;

    public DataEvent(String type, A args) {
        super(type);
        this.args = args;
    }

    public A getArgs() {
        return args;
    }
}
