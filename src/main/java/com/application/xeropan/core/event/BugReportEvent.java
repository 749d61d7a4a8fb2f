/*
 * A fieldless Event; only its type tells subscribers anything.
 */
package com.application.xeropan.core.event;

public class BugReportEvent extends Event {
}
