/*
 * Posted by ShopScreenInvoker when the shop's user status turns to pro.
 */
package com.application.xeropan.shop.event;

import com.application.xeropan.core.event.Event;

public class ShopToProEvent extends Event {
}
