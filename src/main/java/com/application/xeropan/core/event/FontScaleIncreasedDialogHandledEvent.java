/*
 * Event with no fields; subscribers react to the type alone.
 */
package com.application.xeropan.core.event;

public class FontScaleIncreasedDialogHandledEvent extends Event {
}
