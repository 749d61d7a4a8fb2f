package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the app's files directory (a dump
 * for bug reports), then hands the exception to the handler that was installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String DUMP_FILE_NAME = "stack.trace";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionHandler(Activity activity) {
        this.context = activity.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Each screen installs its own handler; the one before the first screen's is kept, so
        // a crash is written once.
        this.previousHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), DUMP_FILE_NAME)))) {
            throwable.printStackTrace(writer);
        } catch (IOException ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
