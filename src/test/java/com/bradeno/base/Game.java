package com.bradeno.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.bradeno.fahrenheit.Fahrenheit;
import com.bradeno.fahrenheit.Launcher;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the installed game, its expansion files and the engine's printed lines. */
final class Game {
    /**
     * Sizes the file check accepts. Tests make sparse files of these sizes, so nothing this large
     * is written.
     */
    static final long MAIN_SIZE = 1836521723L;
    static final long PATCH_SIZE = 1978848663L;
    private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.installOnDevice(app);
        // Each install gets a fresh buffer. System.out stays redirected and flushes on each
        // println.
        printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        return app;
    }

    /** Everything the engine stand-in has printed since install() or the last call. */
    static String engine() {
        String lines = printed.toString();
        // Reset so each call returns only new lines. A call whose result is unused discards
        // earlier output.
        printed.reset();
        return lines;
    }

    static File obb(boolean main) {
        Application app = RuntimeEnvironment.getApplication();
        // Both file names use version code 4.
        return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, main, 4)));
    }

    /** Sparse expansion files of the given sizes. */
    static void makeObbs(long mainSize, long patchSize) throws Exception {
        // RandomAccessFile creates the files but not their folder.
        obb(true).getParentFile().mkdirs();
        try (RandomAccessFile main = new RandomAccessFile(obb(true), "rw"); RandomAccessFile patch = new RandomAccessFile(obb(false), "rw")) {
            // setLength extends a file without writing to it, and shortens a longer one.
            main.setLength(mainSize);
            patch.setLength(patchSize);
        }
    }

    /** The game screen, started with both expansion files in place. */
    static ActivityController<Fahrenheit> start() throws Exception {
        install();
        makeObbs(MAIN_SIZE, PATCH_SIZE);
        // setup() runs create, start, resume and visible.
        ActivityController<Fahrenheit> game = Robolectric.buildActivity(Fahrenheit.class).setup();
        idle();
        return game;
    }

    static void signIn() {
        BRADENO.loginGooglePlay();
        idle();
    }

    static void idle() {
        // Runs only what is due on the main looper; background threads go on by themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 10 ms sleep lets background threads move between rounds. The timeout fails the test
        // instead of hanging it.
        for (long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1); !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    /** Waits for the AsyncTasks queued so far to finish, then runs what they posted. */
    static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this counts down only after the tasks queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(1, TimeUnit.MINUTES);
        // Runs what the finished tasks posted to the main looper.
        idle();
    }
}
