/*
 * Marker Event with no fields; the type is the whole message.
 */
package com.application.xeropan.core.event;

public class ClassCodeParsedEvent extends Event {
}
