/*
 * Marker Event with nothing inside; only the type matters.
 */
package com.application.xeropan.core.event;

public class ExpressionPopupShownEvent extends Event {
}
