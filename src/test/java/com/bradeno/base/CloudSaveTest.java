/*
 * Robolectric tests of cloud saves. Each test writes files into a fresh saves folder, stores them
 * with WriteCloudSave or WriteMultiFileCloudSave, and expects, once Game.finishTasks returns, the
 * engine message nativeOnSynchCloudSaveOver and byte-identical copies under the cloud extract
 * folder. A new snapshot base name for each test keeps tests from reading one another's snapshots.
 * Other cases check that subfolders keep their paths, that unlisted files stay out, and that an
 * archive one byte past six snapshots fills seven. They also check that an altered snapshot, or a
 * game with nothing saved, reports nativeOnSynchCloudSaveFailed.
 */
package com.bradeno.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    private BRADENO game;
    private File saves;

    @Before
    public void signedInGame() throws Exception {
        game = Game.start().get();
        Game.signIn();
        // System.nanoTime makes the name different in each test, so no test finds snapshots an
        // earlier one left.
        game.setSnapshotBaseName("save_" + System.nanoTime() + "_");
        saves = new File(game.getFilesDir(), "saves");
        saves.mkdirs();
        Game.engine();
    }

    private File saveFile(String name, byte[] data) throws Exception {
        File file = new File(saves, name);
        Files.write(file.toPath(), data);
        return file;
    }

    private void assertLoaded(File... files) throws Exception {
        Game.finishTasks();
        assertTrue(Game.engine().contains("nativeOnSynchCloudSaveOver cloud_temp saves/cloud"));
        for (File file : files) {
            // Each file is looked up under the extract folder by its path relative to saves, so
            // slot1/game.sav must come back as slot1/game.sav.
            File loaded = new File(game.GenerateCloudExtractDirectoryPath(), saves.toPath().relativize(file.toPath()).toString());
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(loaded.toPath()));
        }
    }

    @Test
    public void savedFolderLoadsBackIntoTheCloudTempFolder() throws Exception {
        File first = saveFile("slot1.sav", "level 3".getBytes());
        File second = saveFile("options.cfg", "volume=7".getBytes());
        BRADENO.WriteCloudSave(saves.getPath(), "Chapter 2", 3600);
        assertLoaded(first, second);
    }

    @Test
    public void subfoldersLoadBackWithTheirPaths() throws Exception {
        new File(saves, "slot1").mkdir();
        new File(saves, "slot2").mkdir();
        File first = saveFile("slot1/game.sav", "level 3".getBytes());
        File second = saveFile("slot2/game.sav", "level 9".getBytes());
        BRADENO.WriteCloudSave(saves.getPath(), "Chapter 2", 60);
        assertLoaded(first, second);
    }

    @Test
    public void listedFilesLoadBack() throws Exception {
        File first = saveFile("slot1.sav", "level 3".getBytes());
        File second = saveFile("slot2.sav", "level 9".getBytes());
        saveFile("unlisted.sav", "x".getBytes());
        // Paths are joined with ';'.
        BRADENO.WriteMultiFileCloudSave(first.getPath() + ";" + second.getPath(), "Chapter 2", 60);
        assertLoaded(first, second);
        // A file in the folder but not in the list must not be extracted.
        assertFalse(new File(game.GenerateCloudExtractDirectoryPath(), "unlisted.sav").exists());
    }

    /** The zip archive's size, with the one entry that WriteCloudSave makes of a folder. */
    private static int zippedSize(String name, byte[] data) throws Exception {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(archive)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        // Read after the stream is closed, so the size includes the zip's closing central
        // directory.
        return archive.size();
    }

    @Test
    public void archiveOneByteOverSixSnapshotsLoadsBackFromSeven() throws Exception {
        // 18874261 is 6 snapshots of 3145710 bytes and one byte more.
        int archiveSize = 18874261;
        // Seed 1 gives the same bytes on every run, and random data barely compresses, so each zip
        // comes out a little larger than its input.
        byte[] noise = new byte[archiveSize];
        new Random(1).nextBytes(noise);
        // Starts 6000 bytes short and grows by the gap until the zip is exactly archiveSize; for
        // example, a zip 120 bytes short adds 120 to length and is built again.
        int length = archiveSize - 6000;
        for (int zipped; (zipped = zippedSize("world.sav", Arrays.copyOf(noise, length))) != archiveSize; ) {
            length += archiveSize - zipped;
        }
        // Written with the length found, so a one-entry archive of the folder is archiveSize
        // bytes.
        File big = saveFile("world.sav", Arrays.copyOf(noise, length));
        BRADENO.WriteCloudSave(saves.getPath(), "Big", 1);
        assertLoaded(big);
        // The first byte of snapshot 0 is expected to be 7, the number of snapshots used.
        assertEquals(7, game.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + "0").data[0]);
    }

    @Test
    public void alteredSnapshotFailsTheLoad() throws Exception {
        saveFile("slot1.sav", "level 3".getBytes());
        BRADENO.WriteCloudSave(saves.getPath(), "Chapter 2", 60);
        Game.finishTasks();
        Game.engine();
        Snapshot snapshot = game.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + "0");
        // Flips the lowest bit of the last byte; the altered snapshot then goes back through
        // Games.Snapshots.a before the sync.
        snapshot.data[snapshot.data.length - 1] ^= 1;
        Games.Snapshots.a(game.mGameHelper.getApiClient(), snapshot, null);
        BRADENO.SynchCloudSave();
        Game.finishTasks();
        // Any change to the stored bytes must fail the sync rather than load.
        assertTrue(Game.engine().contains("nativeOnSynchCloudSaveFailed"));
    }

    @Test
    public void freshGameReportsTheSyncFailedAndLoadsNothing() throws Exception {
        BRADENO.SynchCloudSave();
        Game.finishTasks();
        // With nothing saved, the failure is the only engine message, and no extract folder is
        // made.
        assertEquals("nativeOnSynchCloudSaveFailed\n", Game.engine());
        assertFalse(new File(game.GenerateCloudExtractDirectoryPath()).exists());
    }
}
