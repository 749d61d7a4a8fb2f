/*
 * Event without fields; subscribers match on its class only.
 */
package com.application.xeropan.core.event;

public class PurchaseFlowEvent extends Event {
}
