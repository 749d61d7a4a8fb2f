/*
 * Fieldless Event subclass; the type alone is the signal.
 */
package com.application.xeropan.core.event;

public class SendEmailEvent extends Event {
}
