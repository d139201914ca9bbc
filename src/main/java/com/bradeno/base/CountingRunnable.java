package com.bradeno.base;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingRunnable implements Runnable {
    CountingRunnable(BRADENO activity, AtomicInteger counter) {
        this.activity = activity;
        this.counter = counter;
    }

    @Override
    public void run() {

    }

    final BRADENO activity;
    public final AtomicInteger counter;
}
