/*
 * Marker Event carrying nothing; subscribers go by type.
 */
package com.application.xeropan.core.event;

public class ShopFailedToConnectEvent extends Event {
}
