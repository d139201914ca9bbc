/*
 * Each run starts one new thread with a ThreadWorker, passing the activity's threadCount as it
 * stands at that moment.
 */
package com.bradeno.base;

final class ThreadLauncher implements Runnable {
    final BRADENO activity;

    ThreadLauncher(BRADENO activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        Thread t = new Thread(new ThreadWorker(this, this.activity.threadCount));
        t.start();
    }
}
