/*
 * Runnable that starts the middleware sound only while the activity is resumed and no game-service
 * fragment is visible, then decrements the shared counter in either case.
 */
package com.bradeno.base;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingRunnable implements Runnable {
    CountingRunnable(BRADENO activity, AtomicInteger counter) {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public void run() {
        if (activity.isResumed.get() && !activity.isGameServiceFragmentVisible()) activity.startMiddlewareSound();
        counter.decrementAndGet();
    }

    final BRADENO activity;
    public final AtomicInteger counter;
}
