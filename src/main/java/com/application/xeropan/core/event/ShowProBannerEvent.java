/*
 * Marker Event with no fields; only the type matters.
 */
package com.application.xeropan.core.event;

public class ShowProBannerEvent extends Event {
}
