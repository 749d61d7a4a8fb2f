package com.application.xeropan.core;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The steps taken forward in a multi-step screen, so back can undo them in reverse order.
 */
public class NavigationHandler<T> {

    /**
     * Runs when a navigation animation has finished. Override onEnd to act then.
     */
    public static class Executor {
        public void onEnd() {
        }
    }

    private final Deque<T> steps = new ArrayDeque<>();

    public void next(T step) {
        steps.push(step);
    }

    /**
     * Forgets the latest step. Nothing happens when there is none.
     */
    public void back() {
        if (!steps.isEmpty()) {
            steps.pop();
        }
    }

    /**
     * The latest step, or null before the first.
     */
    public T getCurrent() {
        return steps.peek();
    }

    public int size() {
        return steps.size();
    }
}
