package com.bradeno.base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * While the activity is resumed, waits for the keyguard to go, then has the UI thread start the
 * sound. Only one worker waits at a time: the shared count turns away a second one.
 */
final class ThreadWorker implements Runnable {
    final ThreadLauncher launcher;
    final AtomicInteger threadCount;

    ThreadWorker(ThreadLauncher launcher, AtomicInteger threadCount) {
        this.launcher = launcher;
        this.threadCount = threadCount;
    }

    @Override
    public final void run() {
        // Takes the count from 0 to 1; if another worker or its posted runnable holds it, this one
        // leaves at once.
        if (!threadCount.compareAndSet(0, 1)) return;
        BRADENO activity = launcher.activity;
        try {
            while (activity.isResumed.get()) {
                if (!activity.myKM.inKeyguardRestrictedInputMode()) {
                    // The posted runnable gives the count back once it has run.
                    activity.runOnUiThread(new CountingRunnable(activity, threadCount));
                    return;
                }
                // Keyguard is polled every 100 ms.
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
        // Reached when the activity stops being resumed or the thread is interrupted; giving the
        // count back lets a later screen-on start a worker.
        threadCount.decrementAndGet();
    }
}
