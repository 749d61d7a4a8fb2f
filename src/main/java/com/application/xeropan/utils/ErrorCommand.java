package com.application.xeropan.utils;

/**
 * A command queued while an error dialog is open. Retry runs execute, cancel runs undo and an
 * error report runs reportBug.
 */
public interface ErrorCommand extends Command {

    void reportBug();
}
