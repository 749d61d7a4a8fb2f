/*
 * Event carrying no data; subscribers go by its type only.
 */
package com.application.xeropan.core.event;

public class ClassroomPagerActivityResumedEvent extends Event {
}
