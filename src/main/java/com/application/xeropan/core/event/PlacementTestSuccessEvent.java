/*
 * Marker Event with no fields; its type is the message.
 */
package com.application.xeropan.core.event;

public class PlacementTestSuccessEvent extends Event {
}
