package com.bradeno.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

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
            File loaded = new File(game.GenerateCloudExtractDirectoryPath(), file.getName());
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
    public void listedFilesLoadBack() throws Exception {
        File first = saveFile("slot1.sav", "level 3".getBytes());
        File second = saveFile("slot2.sav", "level 9".getBytes());
        saveFile("unlisted.sav", "x".getBytes());
        BRADENO.WriteMultiFileCloudSave(first.getPath() + ";" + second.getPath(), "Chapter 2", 60);
        assertLoaded(first, second);
        assertFalse(new File(game.GenerateCloudExtractDirectoryPath(), "unlisted.sav").exists());
    }

    @Test
    public void saveSpreadOverThreeSnapshotsLoadsBack() throws Exception {
        byte[] noise = new byte[7000000];
        new Random(1).nextBytes(noise);
        File big = saveFile("world.sav", noise);
        BRADENO.WriteCloudSave(saves.getPath(), "Big", 1);
        assertLoaded(big);
        assertEquals(3, game.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + "0").data[0]);
    }

    @Test
    public void alteredSnapshotFailsTheLoad() throws Exception {
        saveFile("slot1.sav", "level 3".getBytes());
        BRADENO.WriteCloudSave(saves.getPath(), "Chapter 2", 60);
        Game.finishTasks();
        Game.engine();
        Snapshot snapshot = game.OpenSnapshot(BRADENO.SNAPSHOT_BASE_NAME + "0");
        snapshot.data[snapshot.data.length - 1] ^= 1;
        Games.Snapshots.a(game.mGameHelper.getApiClient(), snapshot, null);
        BRADENO.SynchCloudSave();
        Game.finishTasks();
        assertTrue(Game.engine().contains("nativeOnSynchCloudSaveFailed"));
    }

    @Test
    public void freshGameLoadsNothing() throws Exception {
        BRADENO.SynchCloudSave();
        Game.finishTasks();
        assertEquals("", Game.engine());
        assertFalse(new File(game.GenerateCloudExtractDirectoryPath()).exists());
    }
}
