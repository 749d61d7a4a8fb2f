/*
 * Event without data; subscribers react to its type alone.
 */
package com.application.xeropan.core.event;

public class AuthFragmentClosedEvent extends Event {
}
