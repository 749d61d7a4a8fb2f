/*
 * Two callbacks: one when a bind finishes, one with the enabled flag.
 */
package com.application.xeropan.interfaces;

public interface LearningReminderController {
    void reminderBindFinished();

    void reminderEnabled(boolean enabled);
}
