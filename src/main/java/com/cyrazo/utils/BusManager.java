package com.cyrazo.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus.
 */
public class BusManager {

    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
