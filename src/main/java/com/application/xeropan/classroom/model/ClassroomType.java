/*
 * Two classroom kinds as plain constants, with no fields or behaviour.
 */
package com.application.xeropan.classroom.model;

public enum ClassroomType {
    CLASSROOM,
    NEXUS
}
