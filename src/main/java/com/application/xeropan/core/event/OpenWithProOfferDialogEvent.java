/*
 * Fieldless Event; posting it is the whole signal sent.
 */
package com.application.xeropan.core.event;

public class OpenWithProOfferDialogEvent extends Event {
}
