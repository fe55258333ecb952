/*
 * Plain data holder with public fields; nothing here reads or checks them.
 */
package com.dalrevex.sdk.event;

/**
 * An event sent under a name of its own: eventValue is the name analytics logs, executeTimes how
 * many times it is logged.
 */
public class SDKSpecialEvent {
    public String eventName;
    public String eventValue;
    public int executeTimes;
}
