package com.bradeno.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradeno.fahrenheit.Launcher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test downloads against a local HTTP server. The files start 1000 bytes short, so only their
 * last 1000 bytes are transferred.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectDownloadTest {
    /**
     * Stored as both files' ETag and required back in If-Range. Any other If-Range value gets a
     * 404.
     */
    private static final String ETAG = "\"v1\"";
    private Application app;
    private HttpServer server;
    /**
     * The test thread writes these and the server's handler thread reads them, hence volatile.
     */
    private volatile boolean missing;
    private volatile boolean wholeFileAsked;
    /**
     * Bytes of the next response after which the connection is cut. -1 never matches, since i -
     * from starts at 0.
     */
    private volatile int cutAfter = -1;
    /**
     * When set, the first response that reaches 500 bytes before its file's end waits on this
     * latch.
     */
    private volatile CountDownLatch stall;
    private ActivityController<AmazonDownloaderActivity> controller;
    private ExpansionDownloadService service;
    private AmazonDownloaderActivity screen;
    /**
     * Start ids handed out by deliverStarts begin at 2.
     */
    private int startId = 1;

    /** Serves the expansion files' byte ranges: the byte at offset i is i % 251. */
    @Before
    public void serveTheLastBytesOfBothFiles() throws Exception {
        app = Game.install();
        // Sparse files 1000 bytes short, plus stored ETags, make the service ask for ranges from
        // MAIN_SIZE - 1000 and PATCH_SIZE - 1000.
        Game.makeObbs(Game.MAIN_SIZE - 1000, Game.PATCH_SIZE - 1000);
        app.getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE).edit()
                .putString(BRADENO.KEY_MAIN_OBB_ETAG, ETAG).putString(BRADENO.KEY_PATCH_OBB_ETAG, ETAG).commit();
        // Port 0 takes any free port, and openScreen reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            // Any name other than the main file's is served at the patch size.
            long size = name.equals(Game.obb(true).getName()) ? Game.MAIN_SIZE : Game.PATCH_SIZE;
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Recorded before the 404, so a test can see that a whole-file request was made.
            if (range == null) wholeFileAsked = true;
            if (missing || range == null || !ETAG.equals(exchange.getRequestHeaders().getFirst("If-Range"))) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Keeps only the digits, so "bytes=1836520723-" gives 1836520723.
            long from = Long.parseLong(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().set("ETag", ETAG);
            // The 206 carries the exact tail length: 1000 bytes for a file made 1000 short.
            exchange.sendResponseHeaders(206, size - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long i = from; i < size; i++) {
                    // Reset first so the retry runs through. The flush hands over the bytes
                    // already written before the exception ends the response short. With cutAfter
                    // 300, the client gets 300 of 1000 bytes.
                    if (i - from == cutAfter) {
                        cutAfter = -1;
                        out.flush();
                        throw new IOException("connection cut");
                    }
                    // The flush lets the bytes sent so far reach the client, so progress shows
                    // while the rest is held.
                    if (stall != null && i == size - 500) {
                        out.flush();
                        try {
                            stall.await();
                        } catch (InterruptedException e) {
                            // The handler may throw only IOException.
                            throw new IOException(e);
                        }
                        // Cleared so later responses run through.
                        stall = null;
                    }
                    out.write((int) (i % 251));
                }
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Releases a handler that is still held, so its thread does not stay blocked after the
        // test.
        if (stall != null) stall.countDown();
        if (controller != null) controller.pause().stop().destroy();
        // This runs unconditionally, so every test must set service.
        service.onDestroy();
        server.stop(0);
    }

    private void openScreen() throws Exception {
        // The handler takes the path after the leading slash as the file name.
        Intent intent = new Intent(app, AmazonDownloaderActivity.class).putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        controller = Robolectric.buildActivity(AmazonDownloaderActivity.class, intent).create();
        service = (ExpansionDownloadService) Launcher.startServices(app).get(0);
        // Starts queued by create() reach the service before start() adds the bind intent to the
        // same list.
        deliverStarts();
        controller.start().resume().visible();
        // Robolectric lists the screen's bindService intent with the starts: it is no start.
        shadowOf(app).clearStartedServices();
        screen = controller.get();
    }

    /** Hands each later start of the running service to it, as the system does. */
    private void deliverStarts() {
        // The pre-increment gives each delivered start its own id, 2 and up.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) service.onStartCommand(start, 0, ++startId);
    }

    private void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Starts the service makes while running reach it on each round, before the condition is
        // read.
        Game.idleUntil(() -> {
            deliverStarts();
            return condition.getAsBoolean();
        });
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void waitForStatus(int string) throws InterruptedException {
        idleUntil(() -> text(R.id.statusText).equals(app.getString(string)));
    }

    private static void assertCompleteWithServedBytes(File file, long size) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Only the last 1000 bytes were served; the rest belongs to the sparse file.
            assertEquals(size, in.length());
            for (long offset = size - 1000; offset < size; offset++) {
                in.seek(offset);
                // read() returns 0..255 and offset % 251 is at most 250, so the values compare
                // directly.
                assertEquals(offset % 251, in.read());
            }
        }
    }

    /** Robolectric's network is a mobile one: the download waits until it may use it. */
    private void allowMobileData() throws InterruptedException {
        // The status must show first, then the approval panel, and only then is resume-over-mobile
        // clicked.
        waitForStatus(R.string.state_paused_need_cellular_permission);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.approveCellular).getVisibility());
        screen.findViewById(R.id.resumeOverCellular).performClick();
    }

    @Test
    public void bothFilesCompleteOnceMobileDataIsAllowed() throws Exception {
        openScreen();
        allowMobileData();
        waitForStatus(R.string.text_verifying_download);
        assertCompleteWithServedBytes(Game.obb(true), Game.MAIN_SIZE);
        assertCompleteWithServedBytes(Game.obb(false), Game.PATCH_SIZE);
        // The patch ETag stays the one the server sends.
        assertEquals(ETAG, app.getSharedPreferences(BRADENO.FILE_XAPK, Context.MODE_PRIVATE).getString(BRADENO.KEY_PATCH_OBB_ETAG, null));
    }

    @Test
    public void progressShowsSpeedAndSizeAndPauseHoldsTheDownload() throws Exception {
        // Set before the screen opens, so the first response is held halfway through its 1000
        // bytes.
        stall = new CountDownLatch(1);
        openScreen();
        allowMobileData();
        idleUntil(() -> !text(R.id.progressAsFraction).isEmpty());
        // Notification id 1 must carry the same speed and fraction texts as the screen.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(text(R.id.progressAverageSpeed), notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
        assertEquals(text(R.id.progressAsFraction), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        screen.findViewById(R.id.pauseButton).performClick();
        // The pause is taken while the response is still held; only then is the response let go.
        Game.idle();
        stall.countDown();
        waitForStatus(R.string.state_paused_by_request);
        assertEquals(app.getString(R.string.text_button_resume), text(R.id.pauseButton));
        // Paused with the patch file still 1000 bytes short.
        assertEquals(Game.PATCH_SIZE - 1000, Game.obb(false).length());

        // The same button now resumes.
        screen.findViewById(R.id.pauseButton).performClick();
        waitForStatus(R.string.text_verifying_download);
        assertCompleteWithServedBytes(Game.obb(false), Game.PATCH_SIZE);
    }

    @Test
    public void failedTransfersStopAndResumeFromWhereTheyStopped() throws Exception {
        missing = true;
        openScreen();
        allowMobileData();
        waitForStatus(R.string.state_failed);

        missing = false;
        // The next transfer ends after 300 bytes, leaving the main file 1000 - 300 = 700 short.
        cutAfter = 300;
        screen.findViewById(R.id.pauseButton).performClick();
        idleUntil(() -> text(R.id.pauseButton).equals(app.getString(R.string.text_button_resume)));
        assertEquals(app.getString(R.string.state_failed), text(R.id.statusText));
        assertEquals(Game.MAIN_SIZE - 700, Game.obb(true).length());

        // Resumes from offset MAIN_SIZE - 700 and completes both files.
        screen.findViewById(R.id.pauseButton).performClick();
        waitForStatus(R.string.text_verifying_download);
        assertCompleteWithServedBytes(Game.obb(true), Game.MAIN_SIZE);
        assertCompleteWithServedBytes(Game.obb(false), Game.PATCH_SIZE);
    }

    @Test
    public void okAfterAFailedCheckAsksTheServerForTheFilesAgain() throws Exception {
        openScreen();
        allowMobileData();
        waitForStatus(R.string.text_validation_complete);
        // A 12345-byte patch makes the repeated check fail.
        Game.makeObbs(Game.MAIN_SIZE, 12345);
        screen.onDownloadStateChanged(5);
        waitForStatus(R.string.text_validation_failed);
        screen.findViewById(R.id.pauseButton).performClick();
        // This server sends byte ranges only, so the whole files that are asked for fail.
        waitForStatus(R.string.state_failed);
        assertTrue(wholeFileAsked);
    }

    @Test
    public void aScreenOpenedWithNoExtrasStartsTheService() throws Exception {
        controller = Robolectric.buildActivity(AmazonDownloaderActivity.class).create();
        // Sets service so that stop() has one to destroy.
        service = (ExpansionDownloadService) Launcher.startServices(app).get(0);
    }

    @Test
    public void theSystemsRestartWithNoIntentTakesUpTheDownload() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Supplier<String> status = () -> shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        openScreen();
        // Destroying the service mid-download leaves the cancelled status in notification 1.
        service.onDestroy();
        idleUntil(() -> status.get().equals(app.getString(R.string.state_failed_cancelled)));
        service = Robolectric.setupService(ExpansionDownloadService.class);
        // A null intent with START_FLAG_RETRY, as in a system restart, must pick the download up
        // again.
        service.onStartCommand(null, Service.START_FLAG_RETRY, 1);
        idleUntil(() -> status.get().equals(app.getString(R.string.state_paused_need_cellular_permission)));
    }

    @Test
    public void completeFilesStopTheServiceWithoutStartingItAgain() throws Exception {
        Game.makeObbs(Game.MAIN_SIZE, Game.PATCH_SIZE);
        service = Robolectric.setupService(ExpansionDownloadService.class);
        // With both files complete, the service stops itself and queues no further start.
        service.onStartCommand(new Intent(app, ExpansionDownloadService.class), 0, startId);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
