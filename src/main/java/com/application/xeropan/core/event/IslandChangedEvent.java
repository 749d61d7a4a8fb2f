/*
 * A fieldless Event; its type is all it carries.
 */
package com.application.xeropan.core.event;

public class IslandChangedEvent extends Event {
}
