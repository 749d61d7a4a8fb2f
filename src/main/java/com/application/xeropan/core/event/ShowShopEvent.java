/*
 * Data-free Event; subscribers tell it apart by type.
 */
package com.application.xeropan.core.event;

public class ShowShopEvent extends Event {
}
