/*
 * Base event that stores one untyped JSON payload, as given, in a public field.
 */
package com.bralalin.event;

public class EventBusEvent {
    public Object json;

    public EventBusEvent( Object json){
        this.json = json;
    }
}
