/*
 * Event without fields; its class alone is what subscribers match.
 */
package com.application.xeropan.core.event;

public class ClosePurchaseCancelPopup extends Event {
}
