package com.application.xeropan.core.event;

/**
 * Base of the events posted on the ServiceBus.
 */
public class Event {
}
