/*
 * Delayed tasks go to an Android Handler while the code keeps enough bookkeeping to cancel them by
 * the caller's own Runnable. postDelayed wraps each task in a TaskNode, links it right behind a
 * sentinel in a doubly linked list and posts the node's TaskRunnable handle. When the handle runs,
 * it unlinks its node first and then runs the task. removeCallbacks finds a node by its runnable,
 * unlinks it and removes the handle from the Handler. Every node shares one ReentrantLock, which
 * serializes all list edits.
 */
package app.async;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DelayedPoster {

    // Head of the list of pending tasks; carries no runnable itself.
    final TaskNode sentinel;
    /**
     * This lock must be reentrant because unlinkRunnable calls unlink while it already holds the
     * lock.
     */
    private Lock lock;

    public DelayedPoster() {
        lock = new ReentrantLock();
        sentinel = new TaskNode(lock, null);
    }

    /**
     * The node is linked before the post, so a removeCallbacks call from another thread can find
     * it straight away; the result is whatever Handler.postDelayed returns.
     */
    public final boolean postDelayed(Runnable runnable, long delay) {
        TaskRunnable handle = wrapTask(runnable);
        return handler.postDelayed(handle, delay);
    }

    public final void removeCallbacks(Runnable runnable) {

        // Matching is by reference. If the same runnable was posted twice, the newer node sits
        // first, so one call cancels only the latest post and the earlier one stays queued.
        TaskRunnable handle = sentinel.unlinkRunnable(runnable);

        if (handle != null) {
            handler.removeCallbacks(handle);
        }
    }

    private TaskRunnable wrapTask(Runnable runnable) {

        // Null is rejected before any node is created, so nothing is linked for it.
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        TaskNode node = new TaskNode(lock, runnable);
        sentinel.insertAfter(node);
        return node.handle;
    }

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so this class
     * must be created on a thread that has one, or construction throws.
     */
    private final CallbackHandler handler = new CallbackHandler();

    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef = null;

        CallbackHandler() {}

        /**
         * Handler runs posted runnables itself, so they never reach this method. It only forwards
         * plain messages when a callback is present.
         */
        @Override
        public void handleMessage(Message msg) {

            if (callbackRef == null) {
                return;
            }

            Callback callback = callbackRef.get();

            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }

    // Posted to the handler: unlinks its node from the pending list, then runs the task.
    static class TaskRunnable implements Runnable {
        /**
         * These are weak so that a queued handle alone does not keep the task or its node alive;
         * the strong links of the pending list do that until the node is unlinked.
         */
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        TaskRunnable(WeakReference<Runnable> runnable, WeakReference<TaskNode> node) {
            runnableRef = runnable;
            nodeRef = node;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();

            // The node is unlinked before the task runs, so a removeCallbacks made from inside the
            // task no longer finds this post.
            if (node != null) {
                node.unlink();
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    static class TaskNode {
        TaskNode next;
        TaskNode prev;
        /**
         * This is null only for the sentinel.
         */
        final Runnable runnable;
        Lock lock;
        final TaskRunnable handle;

        public TaskNode(Lock lock, Runnable runnable){
            this.runnable = runnable;
            this.lock = lock;
            this.handle = new TaskRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * On a node that is already unlinked both neighbours are null, so a repeat call changes
         * nothing and still returns the handle.
         */
        public TaskRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = this.next;
                }

                if (next != null) {
                    next.prev = this.prev;
                }

                prev = next = null;
            }
            finally {
                lock.unlock();
            }

            return this.handle;
        }

        /**
         * Called on the sentinel, this keeps pending nodes newest first.
         */
        public void insertAfter(TaskNode node) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = node;
                }

                node.next = this.next;
                this.next = node;
                node.prev = this;
            }
            finally {
                lock.unlock();
            }
        }

        /**
         * The scan starts after this node, so the sentinel itself is never matched. The result is
         * null when no pending node holds the runnable.
         */
        public TaskRunnable unlinkRunnable(Runnable runnable) {
            lock.lock();
            try {
                TaskNode current = this.next;

                while (current != null) {
                    if (current.runnable == runnable) {
                        return current.unlink();
                    }

                    current = current.next;
                }
            }
            finally {
                lock.unlock();
            }
            return null;
        }
    }
}
