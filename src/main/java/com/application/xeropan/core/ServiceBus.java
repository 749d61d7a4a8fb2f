package com.application.xeropan.core;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: EventBus's default bus, which some classes also use directly.
 */
public class ServiceBus {

    private ServiceBus() {
    }

    /**
     * Registering an object that is already registered does nothing, so a subclass and its base
     * class may both register the same screen.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Posts the event to every registered subscriber of its type.
     */
    public static void triggerEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
