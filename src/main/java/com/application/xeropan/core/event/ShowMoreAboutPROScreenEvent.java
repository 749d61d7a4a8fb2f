/*
 * Fieldless Event; its class is the whole message.
 */
package com.application.xeropan.core.event;

public class ShowMoreAboutPROScreenEvent extends Event {
}
