/*
 * Event carrying nothing; posting it is the entire signal.
 */
package com.application.xeropan.core.event;

public class StudentNotFoundInClassEvent extends Event {
}
