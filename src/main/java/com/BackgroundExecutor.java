/*
 * Schedules background work on one static thread pool sized at twice the processor count, and runs
 * tasks that share a group one after another. Tasks with an id or a group are tracked in
 * pendingTasks from execute until finish, whether running or waiting. A task is held back, not
 * submitted, while a running task of its group is in that list. When a grouped task finishes, the
 * first waiting task of its group is submitted. cancel can stop tracked tasks by id, and all list
 * access goes through the class lock.
 */
package com;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tasks on a shared scheduled thread pool. Tasks with an id can be cancelled with
 * {@link #cancel(String)}; a task with a group id does not start while another task of the same
 * group is running, but is queued and executed once that task finishes.
 */
public final class BackgroundExecutor {
    private BackgroundExecutor() {
    }

    private static final List<Task> pendingTasks;
    private static Executor taskExecutor;

    public static final Executor sharedExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime()
            .availableProcessors() * 2);

    private static final ThreadLocal<String> currentTag;

    static {
        currentTag = new ThreadLocal<String>();
        pendingTasks = new ArrayList<Task>();
        taskExecutor = sharedExecutor;
    }

    public abstract static class Task implements Runnable {
        /**
         * Set by whichever of run or cancel comes first, so the body runs at most once and a
         * cancelled task that had not started never runs.
         */
        private AtomicBoolean hasRun;
        private Future<?> future;
        private long delayMs;
        private boolean isRunning;
        private String taskId;
        private String groupId;
        private long scheduledTime;

        public Task(String taskId, String groupId) {
            this.hasRun = new AtomicBoolean();
            // An empty string means no id or group; a task with neither is untracked, and finish
            // does nothing for it.
            if (!"".equals(taskId)) {
                this.taskId = taskId;
            }
            if (!"".equals(groupId)) {
                this.groupId = groupId;
            }
        }

        private void finish() {
            if (!(this.taskId != null || this.groupId != null)) {
                return;
            }

            currentTag.set(null);
            synchronized (BackgroundExecutor.class) {
                pendingTasks.remove(this);

                if (this.groupId != null) {
                    int i = 0;
                    int size = pendingTasks.size();
                    Task next = null;
                    while (i < size) {
                        // The scan goes in insertion order, so waiting tasks of a group start in
                        // the order they were submitted.
                        if (groupId.equals(pendingTasks.get(i).groupId)) {
                            next = pendingTasks.remove(i);
                            break;
                        }
                        i++;
                    }

                    if (next != null) {
                        // A delayed successor gets the time left until this task's scheduledTime,
                        // clamped at zero, instead of its own delay.
                        if (next.delayMs != 0) {
                            next.delayMs = Math.max(0, this.scheduledTime - System.currentTimeMillis());
                        }
                        BackgroundExecutor.execute(next);
                    }
                }
            }
        }

        @Override
        public void run() {
            // currentTag lets code inside doWork read its group on this thread, and finish runs in
            // the finally block even if doWork throws.
            if (!this.hasRun.getAndSet(true)) {
                try {
                    currentTag.set(this.groupId);
                    this.doWork();
                } finally {
                    this.finish();
                }
            }
        }

        /**
         * The work to run in the background.
         */
        public abstract void doWork();
    }

    public static synchronized void execute(Task task) {
        synchronized (BackgroundExecutor.class) {
            Future future = null;
            boolean ready = true;

            if (task.groupId != null) {
                String id = task.groupId;
                boolean isBlocked = false;
                Iterator<Task> iterator = pendingTasks.iterator();
                while (iterator.hasNext()) {
                    Task other = iterator.next();
                    // Only tasks marked running block; waiting tasks of the same group do not, and
                    // a blocked task is only listed, with no future.
                    if (other.isRunning && id.equals(other.groupId)) {
                        isBlocked = true;
                        break;
                    }
                }
                if (isBlocked) {
                    ready = false;
                }
            }

            if (ready) {
                task.isRunning = true;
                long delay = task.delayMs;
                // A positive delay requires a ScheduledExecutorService; otherwise
                // IllegalArgumentException is thrown before the task is listed.
                if (delay > 0L) {
                    if (!(taskExecutor instanceof ScheduledExecutorService)) {
                        throw new IllegalArgumentException(
                                "The executor set does not support scheduling");
                    }
                    future = ((ScheduledExecutorService) taskExecutor)
                            .schedule(task, delay, TimeUnit.MILLISECONDS);
                } else if (taskExecutor instanceof ExecutorService) {
                    future = ((ExecutorService) taskExecutor).submit(task);
                } else {
                    taskExecutor.execute(task);
                }
            }

            // Tracked tasks are always added, even when they already started: finish takes the same
            // lock, so it removes them again only after this.
            if (task.taskId != null || task.groupId != null) {
                task.future = future;
                pendingTasks.add(task);
            }
        }
    }

    public static synchronized void cancel(String taskId) {
        synchronized (BackgroundExecutor.class) {
            // The loop walks backwards so that removing index i does not shift entries still to be
            // visited.
            for (int i = pendingTasks.size() - 1; i >= 0; i--) {
                Task task = pendingTasks.get(i);
                if (taskId.equals(task.taskId)) {
                    if (task.future != null) {
                        // This cancels with interruption. If the task had not started, claiming
                        // hasRun here keeps its body from ever running, and finish releases its
                        // group to the next waiting task.
                        task.future.cancel(true);

                        if (!task.hasRun.getAndSet(true)) {
                            task.finish();
                        }
                    } else if (task.isRunning) {
                        Log.w("BackgroundExecutor", "A task with id " + task.taskId
                                + " cannot be cancelled (the executor set does not support it)");
                    } else {
                        // A task waiting on its group has no future, so it is simply dropped from
                        // the list.
                        pendingTasks.remove(i);
                    }
                }
            }
        }
    }
}
